/*
 * Sends a phone number and verification code to the find path and maps the reply to a FindPojo;
 * unlike most requests here, it carries no uid or password.
 */
package com.jalderix.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.google.gson.Gson;
import com.jalderix.mobile.protocol.pojo.FindPojo;

import java.util.Map;

public class FindProtocol extends BasePostEntityProvider<FindPojo> {
	
	private Map<String, String> mParams = getBaseParams();
	
	public FindProtocol(String phone, String vcode, IProviderCallback<FindPojo> callback){
		super(callback);
		
		mParams.put("phone", phone);
		mParams.put("vcode", vcode);
	}

	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_FIND);
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}
	
	@Override
	public void onResponse(String resp) {
		try {
			// A parse failure is only logged, and this method sets no result for it.
			setResult(new Gson().fromJson(resp.toString(), FindPojo.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
