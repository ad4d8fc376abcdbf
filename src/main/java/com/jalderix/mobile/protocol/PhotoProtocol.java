package com.jalderix.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.google.gson.Gson;
import com.jalderix.mobile.protocol.pojo.PhotoPojo;
import com.jalderix.mobile.util.Encrypt;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PhotoProtocol extends BasePostEntityProvider<PhotoPojo> {

	private Map<String, String> mParams = getBaseParams();
	
	private Map<String, File> mFiles = new HashMap<String, File>();
	
	public PhotoProtocol(String uid, String pwd, File file, IProviderCallback<PhotoPojo> callback) {
		super(callback);
		
		mParams.put("uid", uid);
		mParams.put("pwd", Encrypt.getMD5Str(pwd));
		mFiles.put("head", file);
	}

	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_HEAD_SET);
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}
	
	@Override
	protected Map<String, File> getFiles() {
		return mFiles;
	}
	
	@Override
	public void onResponse(String resp) {
		try {
			setResult(new Gson().fromJson(resp.toString(), PhotoPojo.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
