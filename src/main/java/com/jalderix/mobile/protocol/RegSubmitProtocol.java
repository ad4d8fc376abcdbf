package com.jalderix.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.google.gson.Gson;
import com.jalderix.mobile.protocol.pojo.BasePojo;

import java.util.Map;

public class RegSubmitProtocol extends BasePostEntityProvider<BasePojo> {

	private Map<String, String> mParams = getBaseParams();
	
	public RegSubmitProtocol(String phone, String pwd, String vcode, IProviderCallback<BasePojo> callback) {
		super(callback);
		
		mParams.put("phone", phone);
		// sent as typed: the server keeps it, and password recovery (find) hands it back
		mParams.put("pwd", pwd);
		mParams.put("vcode", vcode);
	}

	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_REG_SUBMIT);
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
