/*
 * Static settings filled by init and read from anywhere afterwards; getDir and getDirPath forward
 * to the DirectoryContext, which the crash handler uses to find its folder.
 */
package com.quabevia.framework.app;

import android.content.Context;

import com.quabevia.framework.log.TUncaughtExceptionHandler;

import java.io.File;

/**
 * Application-wide settings: the application context, the named folders and the crash handler.
 */
public class AppConfigure {

	private static Context sAppContext;
	private static DirectoryContext sDirContext;

	/**
	 * Keeps the context and the directory context, and installs the crash handler.
	 */
	public static void init(Context ctx, DirectoryContext dirContext,
			TUncaughtExceptionHandler handler) {
		// The application context is kept rather than the given one, so a passed Activity is not
		// held for the process's lifetime.
		sAppContext = ctx.getApplicationContext() != null ? ctx
				.getApplicationContext() : ctx;
		sDirContext = dirContext;
		if (handler != null) {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	/** Null until init ran (init runs only in the main process). */
	public static Context getAppContext() {
		return sAppContext;
	}

	/** The folder for a name ("image", "cache", "crash"), created when missing. */
	public static File getDir(String name) {
		// Before init, sDirContext is null and this throws NullPointerException.
		return sDirContext.getDir(name);
	}

	public static String getDirPath(String name) {
		return getDir(name).getAbsolutePath();
	}
}
