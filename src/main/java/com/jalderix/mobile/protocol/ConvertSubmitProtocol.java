/*
 * Submits a cash-out of the given amount to the given bank entry, confirmed by a received code.
 * The password is passed through Encrypt.getMD5Str, and the reply is mapped straight to a
 * BasePojo.
 */
package com.jalderix.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.google.gson.Gson;
import com.jalderix.mobile.protocol.pojo.BasePojo;
import com.jalderix.mobile.util.Encrypt;

import java.util.Map;

public class ConvertSubmitProtocol extends BasePostEntityProvider<BasePojo> {
	
	private Map<String, String> mParams = getBaseParams();
	
	public ConvertSubmitProtocol(String uid, String pwd, String money, String vcode, String bankid, IProviderCallback<BasePojo> callback) {
		super(callback);
		
		mParams.put("uid", uid);
		mParams.put("pwd", Encrypt.getMD5Str(pwd));
		// money, vcode and bankid are sent exactly as the caller passes them; nothing here checks
		// their format or range.
		mParams.put("money", money);
		mParams.put("bankid", bankid);
		mParams.put("vcode", vcode);
	}

	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_CASH_SUBMIT);
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}
	
	@Override
	public void onResponse(String resp) {
		try {
			setResult(new Gson().fromJson(resp.toString(), BasePojo.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
