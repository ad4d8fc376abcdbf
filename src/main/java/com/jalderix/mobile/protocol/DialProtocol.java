/*
 * Asks the server to place a call to a callee for an authenticated user and maps the reply to a
 * DialPojo, with no local side effects.
 */
package com.jalderix.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.google.gson.Gson;
import com.jalderix.mobile.protocol.pojo.DialPojo;
import com.jalderix.mobile.util.Encrypt;

import java.util.Map;

public class DialProtocol extends BasePostEntityProvider<DialPojo> {
	
	private Map<String, String> mParams = getBaseParams();
	
	public DialProtocol(String uid, String pwd, String callee, boolean display, boolean fast, String location, IProviderCallback<DialPojo> callback){
		super(callback);
		
		mParams.put("uid", uid);
		mParams.put("pwd", Encrypt.getMD5Str(pwd));
		mParams.put("callee", callee);
		// The display and fast flags are sent as "1" for true and "0" for false; location is sent
		// unchanged.
		mParams.put("display", String.valueOf(display ? 1 : 0));
		mParams.put("fast", String.valueOf(fast ? 1 : 0));
		mParams.put("location", location);
	}

	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_DIAL);
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}
	
	@Override
	public void onResponse(String resp) {
		try {
			setResult(new Gson().fromJson(resp.toString(), DialPojo.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
