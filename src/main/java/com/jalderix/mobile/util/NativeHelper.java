package com.jalderix.mobile.util;

/**
 * The server URL, request-sign key and password key. The native library that held them is not
 * here: they come from the system properties yx.http_url, yx.sign_key and yx.pwd_key.
 */
public class NativeHelper {

	public static String getStr0() {
		return System.getProperty("yx.http_url");
	}

	public static String getStr1() {
		return System.getProperty("yx.sign_key");
	}

	public static String getStr2() {
		return System.getProperty("yx.pwd_key");
	}
}
