/*
 * Replaces the name, account number and holder of the bank entry bankid for uid, sending the MD5
 * of the password; the reply is parsed as a BasePojo.
 */
package com.jalderix.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.google.gson.Gson;
import com.jalderix.mobile.protocol.pojo.BasePojo;
import com.jalderix.mobile.util.Encrypt;

import java.util.Map;

public class BankUpdateProtocol extends BasePostEntityProvider<BasePojo> {

	/**
	 * Each instance gets its own map from getBaseParams, so two requests built at once never share
	 * parameters.
	 */
	private Map<String, String> mParams = getBaseParams();
	
	public BankUpdateProtocol(String uid, String pwd, String bankId, String bankName, String bankAccount, String userName, IProviderCallback<BasePojo> callback) {
		super(callback);
		
		mParams.put("uid", uid);
		mParams.put("pwd", Encrypt.getMD5Str(pwd));
		mParams.put("bankid", bankId);
		mParams.put("bank_name", bankName);
		mParams.put("bank_account", bankAccount);
		mParams.put("user_name", userName);
	}

	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_UPDATE_USER_BANK);
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}
	
	@Override
	public void onResponse(String resp) {
		try {
			// resp is the body the base class decoded as UTF-8 on its worker thread.
			setResult(new Gson().fromJson(resp.toString(), BasePojo.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
