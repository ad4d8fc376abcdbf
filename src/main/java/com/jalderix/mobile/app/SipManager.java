/*
 * Drives the SIP agent and turns its call states into CallStateEvent publications. initSip
 * installs CALLBACK, starts the agent with the saved transport and port and, on success, registers
 * the stored account through AddSipAccount. Calls then go through sipCallOut, sipSendDTMF and
 * sipCallHangUp. Every agent call is wrapped so that a failure is logged and never thrown to the
 * caller; a failed call placement is reported as an event instead.
 */
package com.jalderix.mobile.app;

import android.content.Context;
import android.text.TextUtils;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.log.NLog;
import com.quabevia.framework.notification.NotificationCenter;
import com.jalderix.mobile.data.CallStateEvent;

import org.sytsip.sytsua.sytsua;

/**
 * The SIP user agent. Call states reach subscribers as CallStateEvent: 202 ringing, 201 answered,
 * 200 ended (result = SIP status), 205 failed to place the call (result = the agent's code, 101 on
 * an exception).
 */
public class SipManager {
	private static final String TAG = "SipManager";

	private static final sytsua.Callback CALLBACK = new sytsua.Callback() {
		@Override
		public void onCallState(int state, int status) {
			NLog.d(TAG, "onCallState state=%1$s status=%2$s", state, status);
			// States other than these three publish nothing.
			switch (state) {
			case sytsua.STATE_RINGING:
				notifyEvent(202, status);
				break;
			case sytsua.STATE_CONFIRMED:
				notifyEvent(201, status);
				break;
			case sytsua.STATE_DISCONNECTED:
				notifyEvent(200, status);
				break;
			}
		}
	};

	/** Starts the agent with the saved server and registers the stored account; skips while no server is saved. */
	public static void initSip() {
		Context context = AppConfigure.getAppContext();
		if (TextUtils.isEmpty(SipConfApp.getServer(context))) {
			return;
		}
		try {
			// Installed before sytUaInit, so the agent has its callback from the moment it starts.
			sytsua.sytUaSetCallback(CALLBACK);
			int r = sytsua.sytUaInit(SipConfApp.getTranstype(context),
					SipConfApp.getPort(context));
			NLog.d(TAG, "sytUaInit=%s", r);
			// A non-zero init result skips registration; so does a missing uid or password.
			if (r == 0 && UserConfApp.hasAccount(context)) {
				AddSipAccount(context);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/** Registers the stored uid and password on the saved server. */
	public static void AddSipAccount(Context context) {
		String server = SipConfApp.getServer(context);
		if (TextUtils.isEmpty(server)) {
			return;
		}
		try {
			int r = sytsua.sytUaAddAccount(UserConfApp.getUid(context),
					UserConfApp.getPwd(context), server,
					SipConfApp.getRealm(context), SipConfApp.getPort(context),
					SipConfApp.getExprie(context));
			NLog.d(TAG, "sytUaAddAccount=%s", r);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/** The agent is built in; the library the server names is not loaded. */
	public static void loadSo(String sipLib) {
		NLog.d(TAG, "sip_lib %s not loaded: built-in agent", sipLib);
	}

	public static void sipCallOut(String number) {
		try {
			int r = sytsua.sytUaMakeCall(number);
			NLog.d(TAG, "sytUaMakeCall=%s", r);
			// Example: the agent returns 3, so subscribers get eventCode 205 with result 3. A
			// return of 0 publishes nothing here, and later states arrive through CALLBACK.
			if (r != 0) {
				notifyEvent(205, r);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			notifyEvent(205, 101);
		}
	}

	/** Safe with no call up. */
	public static void sipCallHangUp() {
		try {
			sytsua.sytUaHangup();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void sipSendDTMF(char digit, int n) {
		try {
			sytsua.sytUaSendDtmf(digit, n);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private static void notifyEvent(int eventCode, int result) {
		CallStateEvent event = new CallStateEvent();
		event.eventCode = eventCode;
		event.result = result;
		NotificationCenter.defaultCenter().publish(event);
	}
}
