// Stand-in for the Tencent WNS SDK's com.tencent.base.Global (outside SDK, not shipped here).
package com.tencent.base;

import android.content.Context;
import android.util.Log;

import com.tencent.wns.client.inte.WnsService;

/** Holds the app's listener; the stand-in's log lines go to it. */
public class Global {
	private static volatile WnsService.GlobalListener listener;

	public static void init(Context ctx, WnsService.GlobalListener l) {
		listener = l;
		log(Log.INFO, "Global", "init " + (ctx == null ? null : ctx.getPackageName()));
	}

	/** Hands a log line to the listener given to init, if any. */
	public static void log(int level, String tag, String msg) {
		WnsService.GlobalListener l = listener;
		if (l != null) {
			l.onPrintLog(level, tag, msg, null);
		}
	}
}
