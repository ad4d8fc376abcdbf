// Stand-in for the Tencent WNS SDK's com.tencent.base.util.ProcessUtils (outside SDK, not shipped here).
package com.tencent.base.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public class ProcessUtils {
	/** True when this process is the one named after the package (the app's main process). */
	public static boolean isMainProcess(Context ctx) {
		String name = null;
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null && am.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
				if (info.pid == Process.myPid()) {
					name = info.processName;
				}
			}
		}
		// A process the system does not list is the only one there is.
		return name == null || name.equals(ctx.getPackageName());
	}
}
