/*
 * Asks the server for the account of uid, sending the MD5 of the plain password, and parses the
 * reply into an AccountPojo for the callback.
 */
package com.jalderix.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.google.gson.Gson;
import com.jalderix.mobile.protocol.pojo.AccountPojo;
import com.jalderix.mobile.util.Encrypt;

import java.util.Map;

public class AccountProtocol extends BasePostEntityProvider<AccountPojo> {

	/**
	 * Runs after super(callback) and before the constructor body, so the base version and os pairs
	 * are already in the map when uid and pwd are added.
	 */
	private Map<String, String> mParams = getBaseParams();
	
	public AccountProtocol(String uid, String pwd, IProviderCallback<AccountPojo> callback) {
		super(callback);
		
		mParams.put("uid", uid);
		mParams.put("pwd", Encrypt.getMD5Str(pwd));
	}

	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_USER_ACCOUNT);
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}
	
	@Override
	public void onResponse(String resp) {
		try {
			setResult(new Gson().fromJson(resp.toString(), AccountPojo.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
