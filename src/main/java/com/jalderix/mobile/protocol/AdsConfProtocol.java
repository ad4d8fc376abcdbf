/*
 * Fetches the ad configuration for uid. On a code-0 reply it saves the raw "data" object and
 * starts prefetching the ads. In every parsed case it passes the BasePojo to the callback.
 */
package com.jalderix.mobile.protocol;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.google.gson.Gson;
import com.jalderix.mobile.app.ADManager;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.protocol.pojo.BasePojo;

import java.util.Map;

import org.json.JSONObject;

public class AdsConfProtocol extends BasePostEntityProvider<BasePojo> {

	private Map<String, String> mParams = getBaseParams();
	
	public AdsConfProtocol(String uid, IProviderCallback<BasePojo> callback) {
		super(callback);
		
		mParams.put("uid", uid);
	}

	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_ADS_CONF);
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}
	
	@Override
	public void onResponse(String resp) {
		try {
			BasePojo pojo = new Gson().fromJson(resp.toString(), BasePojo.class);
			// A null pojo or a non-zero code skips saving, but the pojo still goes to the
			// callback.
			if(pojo != null && pojo.code == 0) {
				// "data" holds the ads keyed by page code
				JSONObject ads = new JSONObject(resp).optJSONObject("data");
				if(ads != null) {
					// Saved before the download starts, so the stored copy matches what downAds
					// receives.
					OtherConfApp.saveADS(AppConfigure.getAppContext(), ads.toString());
					ADManager.getInstance().downAds(ads);
				}
			}
			setResult(pojo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
