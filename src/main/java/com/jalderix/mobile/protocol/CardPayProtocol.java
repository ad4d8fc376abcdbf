package com.jalderix.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.google.gson.Gson;
import com.jalderix.mobile.protocol.pojo.PayPojo;
import com.jalderix.mobile.util.Encrypt;

import java.util.Map;

public class CardPayProtocol extends BasePostEntityProvider<PayPojo> {

	private Map<String, String> mParams = getBaseParams();
	
	private boolean mIsFlow;
	
	public CardPayProtocol(String uid, String pwd, String cardType, String goodsid, String cardnum, String cardpwd, String account, boolean isFlow, IProviderCallback<PayPojo> callback) {
		super(callback);
		
		mParams.put("uid", uid);
		mParams.put("pwd", Encrypt.getMD5Str(pwd));
		mParams.put("cardtype", cardType);
		mParams.put("goodsid", goodsid);
		mParams.put("cardno", cardnum);
		mParams.put("cardpwd", cardpwd);
		mParams.put("account", account);
		mParams.put("isflow", String.valueOf(isFlow ? 1 : 0));
		
		mIsFlow = isFlow;
	}

	@Override
	public String getURL() {
		// data-flow goods are paid through flow_pay
		return HttpURLManager.getInstance().getURLPath(mIsFlow ? HttpURLConfig.PATH_FLOW_PAY : HttpURLConfig.PATH_CARD_PAY);
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}
	
	@Override
	public void onResponse(String resp) {
		try {
			setResult(new Gson().fromJson(resp.toString(), PayPojo.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
