/*
 * Sends analytics through MobclickAgent, taking the context from init when it was set and from
 * AppConfigure otherwise. A timed event pairs an onHttpEvent call with an onEventEnd call on the
 * same id, and the end also records the outcome as a labelled count.
 */
package com.jalderix.mobile.app;

import android.content.Context;

import com.quabevia.framework.app.AppConfigure;
import com.umeng.analytics.MobclickAgent;
import com.jalderix.mobile.YXApplication;

/**
 * Analytics events: onClickEvent counts, onHttpEvent/onEventEnd time a request and label its
 * result.
 */
public class UEManager {

	private static Context sContext;

	/** Runs before AppConfigure is set up, so it keeps the application itself. */
	public static void init() {
		sContext = YXApplication.main;
	}

	private static Context context() {
		return sContext != null ? sContext : AppConfigure.getAppContext();
	}

	public static void onHttpEvent(String id) {
		MobclickAgent.onEventBegin(context(), id);
	}

	/**
	 * Starts timing id and at once counts id with label, so the label is recorded even if the
	 * event is never ended.
	 */
	public static void onHttpEvent(String id, String label) {
		MobclickAgent.onEventBegin(context(), id);
		MobclickAgent.onEvent(context(), id, label);
	}

	/** Ends the request's event; code is the pojo's code. */
	public static void onEventEnd(String id, int code) {
		// Example: code 0 is sent as the label "0".
		onEventEnd(id, String.valueOf(code));
	}

	/** Ends the request's event; result is e.g. "null", "fail", "cancel". */
	public static void onEventEnd(String id, String result) {
		MobclickAgent.onEventEnd(context(), id);
		MobclickAgent.onEvent(context(), id, result);
	}

	public static void onClickEvent(String id) {
		MobclickAgent.onEvent(context(), id);
	}

	public static void onClickEvent(String id, String label) {
		MobclickAgent.onEvent(context(), id, label);
	}

	/**
	 * The label is "true" or "false".
	 */
	public static void onClickEvent(String id, boolean value) {
		MobclickAgent.onEvent(context(), id, String.valueOf(value));
	}
}
