/*
 * Stores the server's HTTP address, its reserve list and two keys in the private "system_conf"
 * preferences file. Every getter returns "" when the value was never saved, and each setter
 * commits one key with apply.
 */
package com.jalderix.mobile.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Server URLs and keys.
 */
public class SystemConfApp {

	private static final String PREFS = "system_conf";
	private static final String HTTP_URL = "http_url";
	private static final String HTTP_URLS = "http_urls";
	private static final String SIGN_KEY = "sign_key";
	private static final String PWD_KEY = "pwd_key";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void saveHttpUrl(Context context, String url) {
		sp(context).edit().putString(HTTP_URL, url).apply();
	}

	/**
	 * "" means no address has been saved yet.
	 */
	public static String getHttpUrl(Context context) {
		return sp(context).getString(HTTP_URL, "");
	}

	/** Reserve URLs, comma-separated. */
	public static void saveHttpUrls(Context context, String urls) {
		// The list is stored as one string exactly as given; no splitting happens here.
		sp(context).edit().putString(HTTP_URLS, urls).apply();
	}

	public static String getHttpUrls(Context context) {
		return sp(context).getString(HTTP_URLS, "");
	}

	public static void saveSignKey(Context context, String key) {
		sp(context).edit().putString(SIGN_KEY, key).apply();
	}

	/** Key of the RC4-encrypted account data the find protocol returns. */
	public static void savePwdKey(Context context, String key) {
		sp(context).edit().putString(PWD_KEY, key).apply();
	}

	public static String getPwdKey(Context context) {
		return sp(context).getString(PWD_KEY, "");
	}
}
