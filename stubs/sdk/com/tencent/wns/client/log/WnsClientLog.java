// Stand-in for the Tencent WNS SDK's com.tencent.wns.client.log.WnsClientLog (outside SDK, not shipped here).
package com.tencent.wns.client.log;

import android.util.Log;

public class WnsClientLog {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
