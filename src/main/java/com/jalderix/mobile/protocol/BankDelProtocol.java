/*
 * Deletes the bank entry bankid for uid, authenticated by the MD5 of the password; the reply is
 * read as a BasePojo.
 */
package com.jalderix.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.google.gson.Gson;
import com.jalderix.mobile.protocol.pojo.BasePojo;
import com.jalderix.mobile.util.Encrypt;

import java.util.Map;

public class BankDelProtocol extends BasePostEntityProvider<BasePojo> {

	private Map<String, String> mParams = getBaseParams();
	
	public BankDelProtocol(String uid, String pwd, String bankId, IProviderCallback<BasePojo> callback) {
		super(callback);
		
		mParams.put("uid", uid);
		mParams.put("pwd", Encrypt.getMD5Str(pwd));
		// The id is sent as given; a null id goes out as an empty value in the form body.
		mParams.put("bankid", bankId);
	}

	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_DEL_USER_BANK);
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
