/*
 * Keeps the SIP settings in the private "sip_conf" preferences file, one key per setting. String
 * setters go through put and integer setters write directly. Every getter returns a fixed default
 * when its key was never saved, so callers can read before the server's conf arrives.
 */
package com.jalderix.mobile.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SIP settings from the server's conf.
 */
public class SipConfApp {

	private static final String PREFS = "sip_conf";
	private static final String SERVER = "server";
	private static final String SERVER_BK = "server_bk";
	private static final String REALM = "realm";
	private static final String PORT = "port";
	private static final String EXPRIE = "exprie";
	private static final String TRANSTYPE = "transtype";
	private static final String PREFIX_DISPLAY = "prefix_display";
	private static final String PREFIX_HIDE = "prefix_hide";
	private static final String PREFIX_P2P = "prefix_p2p";

	/**
	 * Looked up on each call; the platform returns the same SharedPreferences object for a given
	 * name.
	 */
	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * apply updates the in-memory copy at once and writes to disk in the background, so a getter
	 * called right after sees the new value.
	 */
	private static void put(Context context, String key, String value) {
		sp(context).edit().putString(key, value).apply();
	}

	/**
	 * Returns "" until saveServer has run; SipManager treats "" as no server and then does
	 * nothing.
	 */
	public static String getServer(Context context) {
		return sp(context).getString(SERVER, "");
	}

	public static void saveServer(Context context, String server) {
		put(context, SERVER, server);
	}

	/** The backup proxies, comma-separated. */
	public static void saveServerBk(Context context, String servers) {
		put(context, SERVER_BK, servers);
	}

	public static String getRealm(Context context) {
		return sp(context).getString(REALM, "");
	}

	public static void saveRealm(Context context, String realm) {
		put(context, REALM, realm);
	}

	public static int getPort(Context context) {
		return sp(context).getInt(PORT, 5060);
	}

	public static void savePort(Context context, int port) {
		sp(context).edit().putInt(PORT, port).apply();
	}

	/** Registration expiry, seconds. */
	public static int getExprie(Context context) {
		return sp(context).getInt(EXPRIE, 3600);
	}

	public static void saveExprie(Context context, int exprie) {
		sp(context).edit().putInt(EXPRIE, exprie).apply();
	}

	/** 1 tcp, 0 udp. */
	public static int getTranstype(Context context) {
		// A missing key reads as 0, so the transport falls back to udp under the mapping above.
		return sp(context).getInt(TRANSTYPE, 0);
	}

	public static void saveTranstype(Context context, int type) {
		sp(context).edit().putInt(TRANSTYPE, type).apply();
	}

	/** Dial prefix when the caller's number is shown. */
	public static String getPrefixDisplay(Context context) {
		return sp(context).getString(PREFIX_DISPLAY, "");
	}

	public static void savePrefixDisplay(Context context, String prefix) {
		put(context, PREFIX_DISPLAY, prefix);
	}

	/** Dial prefix when the caller's number is hidden. */
	public static String getPrefixHide(Context context) {
		return sp(context).getString(PREFIX_HIDE, "");
	}

	public static void savePrefixHide(Context context, String prefix) {
		put(context, PREFIX_HIDE, prefix);
	}

	public static void savePrefixP2P(Context context, String prefix) {
		put(context, PREFIX_P2P, prefix);
	}
}
