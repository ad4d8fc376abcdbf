/*
 * Builds request URLs from a stored base URL and switches that base to a reachable reserve when it
 * stops answering. init registers an online-configuration listener that stores a comma-separated
 * reserve list in SystemConfApp. getURLPath joins the base with a path, and swichURL probes the
 * base and the reserves over HTTP.
 */
package com.jalderix.mobile.protocol;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.quabevia.framework.app.AppConfigure;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;
import com.jalderix.mobile.app.SystemConfApp;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class HttpURLManager {
	
	private static String sSperator = ",";
	
	private static class InstanceHolder {
		public static volatile HttpURLManager INSTANCE = new HttpURLManager();
	}

	private HttpURLManager() {
		
	}
	
	public static HttpURLManager getInstance() {
		return InstanceHolder.INSTANCE;
	}
	
	public void init() {
		final Context context = AppConfigure.getAppContext();
		MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {
			
			@Override
			public void onDataReceived(JSONObject data) {
				try{
					if(data != null && data.has("reserve")) {
						String urls = data.getString("reserve");
						if(!TextUtils.isEmpty(urls)) {
							SystemConfApp.saveHttpUrls(context, urls);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// A Handler built without a Looper binds to the calling thread's Looper, so init must run
		// on a thread that has one.
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				MobclickAgent.updateOnlineConfig(context);
			}
		});
	}
	
	public String getURLPath(String path) {
		String url = SystemConfApp.getHttpUrl(AppConfigure.getAppContext());
		// A base ending in "api" becomes "api/", so path "conf" yields "api/conf"; a base already
		// ending in "/" is used as is.
		if(!url.endsWith("/"))
			url += "/";
		return url + path;
	}
	
	// if the current server is unreachable, switch to the first reachable reserve url
	public boolean swichURL() {
		boolean ok = true;
		String url = SystemConfApp.getHttpUrl(AppConfigure.getAppContext());
		if(!checkURL(url)) {
			// String.split never returns null, and an empty reserve list splits into one empty
			// string; checkURL rejects it, so that case returns false.
			String[] urls = SystemConfApp.getHttpUrls(AppConfigure.getAppContext()).split(sSperator);
			if(urls == null || urls.length == 0) {
				ok = false;
			} else {
				boolean find = false;
				for(String tempUrl : urls) {
					// Skips the base already found unreachable; the first reachable reserve in
					// list order is saved, and the rest are not probed.
					if(!url.equals(tempUrl) && checkURL(tempUrl)) {
						find = true;
						SystemConfApp.saveHttpUrl(AppConfigure.getAppContext(), tempUrl);
						break;
					}
				}
				if(!find)
					ok = false;
			}
		}
		return ok;
	}
	
	private boolean checkURL(String httpUrl) {
		boolean reachable = false;
		if(!TextUtils.isEmpty(httpUrl)) {
			String baseUrl = httpUrl;
			if(!baseUrl.endsWith("/"))
				baseUrl += "/";
			try{
				URL url = new URL(baseUrl + "app_test");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				// Each probe can block up to ten seconds to connect plus ten to read, so swichURL
				// must run off the main thread.
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.connect();
				// Only HTTP 200 counts as reachable; other status codes and any exception leave
				// false.
				if(conn.getResponseCode() ==  HttpURLConnection.HTTP_OK) {
					reachable = true;
				}
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return reachable;
	}
}
