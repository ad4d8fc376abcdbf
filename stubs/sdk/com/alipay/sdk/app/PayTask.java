// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (outside SDK, not shipped here).
// No money moves: pay answers "user cancelled" (6001) unless a test set the next result.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static final String CANCELLED = "resultStatus={6001};memo={操作已经取消。};result={}";
	private static String nextResult;
	private static String lastOrderInfo;

	/**
	 * The activity is ignored here, while Alipay's PayTask uses it to open its payment flow.
	 */
	public PayTask(Activity activity) {
	}

	/** Test hook: the answer of the next pay call only. */
	public static synchronized void setNextResult(String result) {
		nextResult = result;
	}

	/** Test hook: the order string the last pay call was given. */
	public static synchronized String getLastOrderInfo() {
		return lastOrderInfo;
	}

	public String pay(String orderInfo) {
		synchronized (PayTask.class) {
			lastOrderInfo = orderInfo;
			String r = nextResult != null ? nextResult : CANCELLED;
			nextResult = null;
			return r;
		}
	}

	/** No Alipay account is known on this device. */
	public boolean checkAccountIfExist() {
		return false;
	}

	public String getVersion() {
		return "stand-in 1.0";
	}
}
