/*
 * Sends one conference action (create, invite, kick, mute, unmute, list or end) for a user and
 * callee, then parses the reply according to that action.
 */
package com.jalderix.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.google.gson.Gson;
import com.jalderix.mobile.protocol.pojo.ConferencePojo;
import com.jalderix.mobile.util.Encrypt;

import java.util.Map;

import org.json.JSONObject;

public class ConferenceProtocol extends BasePostEntityProvider<ConferencePojo> {

	public enum EventType {
		create, invite, kick, mute, unmute, list, end
	}
	
	private Map<String, String> mParams = getBaseParams();
	
	private EventType mEvent;
	
	public ConferenceProtocol(String uid, String pwd, EventType event, String callee, IProviderCallback<ConferencePojo> callback) {
		super(callback);
		
		mParams.put("uid", uid);
		mParams.put("pwd", Encrypt.getMD5Str(pwd));
		// The enum constants are lowercase, so the value sent is the constant name as written,
		// such as "kick".
		mParams.put("event", event.toString());
		mParams.put("callee", callee);
		
		mEvent = event;
	}

	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_CONFERENCE);
	}

	public EventType getEventType() {
		return mEvent;
	}
	
	@Override
	public Map<String, String> getParams() {
		return mParams;
	}
	
	@Override
	public void onResponse(String resp) {
		try {
			// Only list replies are mapped in full; for other actions just code and msg are
			// copied. A reply missing either key throws inside the try, so no result is set.
			if(mEvent == EventType.list) {
				setResult(new Gson().fromJson(resp.toString(), ConferencePojo.class));
			} else {
				ConferencePojo cp = new ConferencePojo();
				JSONObject jsonObj = new JSONObject(resp);
				cp.code = jsonObj.getInt("code");
				cp.msg = jsonObj.getString("msg");
				setResult(cp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
