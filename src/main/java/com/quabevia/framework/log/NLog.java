/*
 * Thin wrappers over android.util.Log that run String.format only when arguments are given.
 */
package com.quabevia.framework.log;

import android.util.Log;

/**
 * Log lines with String.format arguments.
 */
public class NLog {

	public static void d(String tag, String format, Object... args) {
		Log.d(tag, format(format, args));
	}

	public static void i(String tag, String format, Object... args) {
		Log.i(tag, format(format, args));
	}

	private static String format(String format, Object... args) {
		if (format == null) {
			return "null";
		}
		// Without arguments the text is logged as is, so a literal % in a plain message cannot
		// make String.format throw.
		return args == null || args.length == 0 ? format : String.format(format, args);
	}
}
