package com.jalderix.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.google.gson.Gson;
import com.jalderix.mobile.protocol.pojo.BasePojo;
import com.jalderix.mobile.util.Encrypt;

import java.util.Map;

public class BugReportProtocol extends BasePostEntityProvider<BasePojo> {

	private Map<String, String> mParams = getBaseParams();
	
	public BugReportProtocol(String uid, String pwd, String error, IProviderCallback<BasePojo> callback) {
		super(callback);
		
		mParams.put("uid", uid);
		mParams.put("pwd", Encrypt.getMD5Str(pwd));
		mParams.put("content", error);
	}

	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_BUG_REPORT);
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
