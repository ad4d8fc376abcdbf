package com.jalderix.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.notification.NotificationCenter;
import com.google.gson.Gson;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.data.RcmdRefreshEvent;
import com.jalderix.mobile.protocol.pojo.RcmdUserPojo;
import com.jalderix.mobile.util.Encrypt;

import java.util.Map;

public class RcmdUserInfoProtocol extends BasePostEntityProvider<RcmdUserPojo> {

	private Map<String, String> mParams = getBaseParams();
	
	public RcmdUserInfoProtocol(String uid, String pwd, IProviderCallback<RcmdUserPojo> callback) {
		super(callback);
		
		mParams.put("uid", uid);
		mParams.put("pwd", Encrypt.getMD5Str(pwd));
	}

	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_GET_USER);
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}
	
	@Override
	public void onResponse(String resp) {
		try {
			RcmdUserPojo pojo = new Gson().fromJson(resp.toString(), RcmdUserPojo.class);
			if(pojo != null && pojo.code == 0) {
				// keep the referral info for the screens that read it, and tell them it changed
				OtherConfApp.rcmdPojo = pojo;
				OtherConfApp.refreshTime = System.currentTimeMillis();
				OtherConfApp.swithcLogin = false;
				RcmdRefreshEvent event = new RcmdRefreshEvent();
				event.eventCode = 201;
				NotificationCenter.defaultCenter().publish(event);
			}
			setResult(pojo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
