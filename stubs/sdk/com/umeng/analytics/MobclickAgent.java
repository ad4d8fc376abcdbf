// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent (outside SDK, not shipped here).
// It sends nothing: calls are logged and kept in memory so a test can read them; online parameters
// come only from a test through onlineConfigReceived.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static final List<String> events = new ArrayList<>();
	private static volatile UmengOnlineConfigureListener configListener;
	private static volatile Throwable lastError;
	private static volatile int configRequests;

	public static void reportError(Context ctx, Throwable t) {
		lastError = t;
		Log.i(TAG, "reportError " + t);
	}

	public static void onKillProcess(Context ctx) {
		record("kill");
	}

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener l) {
		configListener = l;
	}

	/** The real SDK fetches the online parameters here; there is nothing to fetch. */
	public static void updateOnlineConfig(Context ctx) {
		configRequests++;
		Log.i(TAG, "updateOnlineConfig #" + configRequests);
	}

	public static void onEvent(Context ctx, String id) {
		record("event " + id);
	}

	public static void onEvent(Context ctx, String id, String label) {
		record("event " + id + " " + label);
	}

	public static void onEventBegin(Context ctx, String id) {
		record("begin " + id);
	}

	public static void onEventEnd(Context ctx, String id) {
		record("end " + id);
	}

	/** Test hook: plays Umeng answering with online parameters; false when no listener is set. */
	public static boolean onlineConfigReceived(JSONObject data) {
		UmengOnlineConfigureListener l = configListener;
		if (l == null) {
			return false;
		}
		l.onDataReceived(data);
		return true;
	}

	/** What was recorded, oldest first ("event id", "event id label", "begin id", "end id", "kill"). */
	public static List<String> getEvents() {
		synchronized (events) {
			return new ArrayList<>(events);
		}
	}

	private static void record(String s) {
		synchronized (events) {
			events.add(s);
		}
		Log.i(TAG, s);
	}
}
