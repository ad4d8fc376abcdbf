/*
 * Installed as the default handler by AppConfigure.init, it builds the report in memory (thread
 * name, then stack trace) and appends it to a file in the crash folder. It then either kills the
 * process or passes the crash on to the handler that was the default before it.
 */
package com.quabevia.framework.log;

import android.content.Context;

import com.quabevia.framework.app.AppConfigure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an uncaught exception to crash/crash-yyyy-MM-dd-HH-mm-ss.log (BugUtil reads the stamp
 * back from characters 6-25), then ends the process. A crash it could not write goes to the
 * handler that was the default before this one.
 */
public class TUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler mDefaultHandler;

	public TUncaughtExceptionHandler(Context context) {
		// The previous default is captured here, so the instance must be built before it is
		// installed.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		boolean handled = false;
		try {
			handled = handleException(thread, ex);
		} catch (Throwable t) {
			// A throw while writing counts as not handled.
			t.printStackTrace();
		}
		// Comparing with this keeps the handler from calling itself; a written crash, or one with
		// no other handler to go to, ends in killProcess.
		if (!handled && mDefaultHandler != null && mDefaultHandler != this) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Writes the crash file. Returns true when it was written.
	 */
	protected boolean handleException(Thread thread, Throwable ex) {
		if (ex == null) {
			return false;
		}
		try {
			// The stamp has second resolution and is 19 characters long.
			String stamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss",
					Locale.getDefault()).format(new Date());
			File file = new File(AppConfigure.getDirPath("crash"), "crash-"
					+ stamp + ".log");
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			pw.println("thread: " + (thread == null ? "" : thread.getName()));
			ex.printStackTrace(pw);
			pw.flush();
			// Append mode: two crashes in the same second share one file.
			FileOutputStream out = new FileOutputStream(file, true);
			try {
				out.write(sw.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
