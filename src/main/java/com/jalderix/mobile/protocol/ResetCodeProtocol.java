package com.jalderix.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.google.gson.Gson;
import com.jalderix.mobile.protocol.pojo.BasePojo;

import java.util.Map;

public class ResetCodeProtocol extends BasePostEntityProvider<BasePojo> {

	private Map<String, String> mParams = getBaseParams();
	
	public ResetCodeProtocol(String phone, IProviderCallback<BasePojo> callback) {
		super(callback);
		
		mParams.put("phone", phone);
	}

	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_RESET_CODE);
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
