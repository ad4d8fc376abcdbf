package com.jalderix.mobile.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telecom.TelecomManager;
import android.view.KeyEvent;

import com.quabevia.framework.log.NLog;
import com.jalderix.mobile.app.OtherConfApp;

/**
 * Answers the ringing callback call.
 */
public class AutoAnswerIntentService extends IntentService {
	private static final String TAG = "AutoAnswerIntentService";

	public AutoAnswerIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// a hook press on an off-hook line would hang it up
		if (OtherConfApp.sOffhook) {
			return;
		}
		try {
			// let the ring start before answering
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			return;
		}
		if (OtherConfApp.sOffhook) {
			return;
		}
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				TelecomManager tm = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
				tm.acceptRingingCall();
			} else {
				// headset hook press
				sendHook(KeyEvent.ACTION_DOWN);
				sendHook(KeyEvent.ACTION_UP);
			}
			NLog.d(TAG, "answered");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendHook(int action) {
		Intent hook = new Intent(Intent.ACTION_MEDIA_BUTTON);
		hook.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK));
		sendOrderedBroadcast(hook, "android.permission.CALL_PRIVILEGED");
	}
}
