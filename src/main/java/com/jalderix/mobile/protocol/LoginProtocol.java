/*
 * Logs a user in by sending the uid, the password passed through Encrypt.getMD5Str and the push
 * channel id, then maps the reply to a LoginPojo without storing anything locally.
 */
package com.jalderix.mobile.protocol;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.google.gson.Gson;
import com.jalderix.mobile.app.PushManager;
import com.jalderix.mobile.protocol.pojo.LoginPojo;
import com.jalderix.mobile.util.Encrypt;

import java.util.Map;

public class LoginProtocol extends BasePostEntityProvider<LoginPojo> {

	private Map<String, String> mParams = getBaseParams();
	
	public LoginProtocol(String uid, String pwd, IProviderCallback<LoginPojo> callback) {
		super(callback);
		
		mParams.put("uid", uid);
		mParams.put("pwd", Encrypt.getMD5Str(pwd));
		// The push id is read when the request is built, so an id obtained later is not sent with
		// this login.
		mParams.put("channelid", PushManager.getPushId(AppConfigure.getAppContext()));
	}

	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_USER_LOGIN);
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}
	
	@Override
	public void onResponse(String resp) {
		try {
			setResult(new Gson().fromJson(resp.toString(), LoginPojo.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
