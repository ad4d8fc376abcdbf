/*
 * Queries the account balance for a user, sending the uid and the password passed through
 * Encrypt.getMD5Str, and maps the reply to a MoneyPojo.
 */
package com.jalderix.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.google.gson.Gson;
import com.jalderix.mobile.protocol.pojo.MoneyPojo;
import com.jalderix.mobile.util.Encrypt;

import java.util.Map;

public class MoneyProtocol extends BasePostEntityProvider<MoneyPojo> {
	
	private Map<String, String> mParams = getBaseParams();
	
	public MoneyProtocol(String uid, String pwd, IProviderCallback<MoneyPojo> callback){
		super(callback);
		
		mParams.put("uid", uid);
		mParams.put("pwd", Encrypt.getMD5Str(pwd));
	}

	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_MONEY);
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}
	
	@Override
	public void onResponse(String resp) {
		try {
			// Parse failures are only logged; no result is set for them.
			setResult(new Gson().fromJson(resp.toString(), MoneyPojo.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
