/*
 * Wraps the push agent: one shared PushManager turns pushing on, and a static helper reads the
 * device's registration id.
 */
package com.jalderix.mobile.app;

import android.content.Context;

import com.umeng.message.PushAgent;

/**
 * Umeng push registration.
 */
public class PushManager {
	/**
	 * The holder class is loaded on the first call, so the single instance is created lazily and
	 * only once.
	 */
	public static PushManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	public void startUM(Context context) {
		PushAgent.getInstance(context).enable();
	}

	/** The device's push registration id, "" before it is registered. */
	public static String getPushId(Context context) {
		String id = PushAgent.getInstance(context).getRegistrationId();
		return id == null ? "" : id;
	}

	private static class InstanceHolder {
		public static volatile PushManager INSTANCE = new PushManager();
	}
}
