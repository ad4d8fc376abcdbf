/*
 * Fetches notices for a user. When the reply has code 0 and a non-empty data list, it stores that
 * list as raw JSON text and raises the new-notice flag before passing the parsed reply on.
 */
package com.jalderix.mobile.protocol;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.google.gson.Gson;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.protocol.pojo.MsgPojo;

import java.util.Map;

import org.json.JSONObject;

public class MsgProtocol extends BasePostEntityProvider<MsgPojo> {
	
	private Map<String, String> mParams = getBaseParams();
	
	public MsgProtocol(String uid, IProviderCallback<MsgPojo> callback) {
		super(callback);
		
		mParams.put("uid", uid);
	}

	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_MSG);
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}
	
	@Override
	public void onResponse(String resp) {
		try {
			MsgPojo msgPojo = new Gson().fromJson(resp.toString(), MsgPojo.class);
			if(msgPojo != null && msgPojo.code == 0) {
				if(msgPojo.data != null && msgPojo.data.size() > 0) {
					// Re-reads the data array from the raw reply so it is stored in its original
					// JSON form rather than rebuilt from MsgPojo.
					String notices = new JSONObject(resp).getJSONArray("data").toString();
					OtherConfApp.saveNotice(AppConfigure.getAppContext(), notices);
					OtherConfApp.saveNewNotice(AppConfigure.getAppContext(), true);
				}
			}
			// Unlike ConfProtocol, the result is set for any code, so callers must check code
			// themselves.
			setResult(msgPojo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
