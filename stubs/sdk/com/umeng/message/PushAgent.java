// Stand-in for the Umeng push SDK's com.umeng.message.PushAgent (outside SDK, not shipped here).
// enable() makes a random registration id and keeps it in the app's preferences, as if Umeng had
// registered the device; no network is used.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {
	private static final String KEY_ID = "registration_id";
	private static PushAgent instance;
	private final Context app;
	private final SharedPreferences prefs;

	private PushAgent(Context app) {
		this.app = app;
		prefs = app.getSharedPreferences("umeng_push_stub", Context.MODE_PRIVATE);
	}

	/** One agent per application. */
	public static synchronized PushAgent getInstance(Context ctx) {
		Context app = ctx.getApplicationContext();
		if (instance == null || instance.app != app) {
			instance = new PushAgent(app);
		}
		return instance;
	}

	public void enable() {
		if (prefs.getString(KEY_ID, null) == null) {
			prefs.edit().putString(KEY_ID, UUID.randomUUID().toString().replace("-", "")).apply();
		}
	}

	/** The id given by enable(), or "" before the device is registered. */
	public String getRegistrationId() {
		return prefs.getString(KEY_ID, "");
	}
}
