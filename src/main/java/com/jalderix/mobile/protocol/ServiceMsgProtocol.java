package com.jalderix.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.google.gson.Gson;
import com.jalderix.mobile.protocol.pojo.ServiceMsgPojo;

import java.util.Map;

public class ServiceMsgProtocol extends BasePostEntityProvider<ServiceMsgPojo> {

	private Map<String, String> mParams = getBaseParams();
	
	public ServiceMsgProtocol(String uid, String lasttime, IProviderCallback<ServiceMsgPojo> callback) {
		super(callback);
		
		mParams.put("uid", uid);
		mParams.put("lasttime", lasttime);
	}

	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_SERVICE_MSG);
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}
	
	@Override
	public void onResponse(String resp) {
		try {
			setResult(new Gson().fromJson(resp.toString(), ServiceMsgPojo.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
