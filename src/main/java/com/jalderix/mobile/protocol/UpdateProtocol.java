package com.jalderix.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.google.gson.Gson;
import com.jalderix.mobile.protocol.pojo.UpdatePojo;

import java.util.Map;

public class UpdateProtocol extends BasePostEntityProvider<UpdatePojo> {

	private Map<String, String> mParams = getBaseParams();
	
	public UpdateProtocol(String uid, IProviderCallback<UpdatePojo> callback) {
		super(callback);
		
		mParams.put("uid", uid);
	}

	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_UPDATE);
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}
	
	@Override
	public void onResponse(String resp) {
		try {
			setResult(new Gson().fromJson(resp.toString(), UpdatePojo.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
