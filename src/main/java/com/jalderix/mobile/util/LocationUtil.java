package com.jalderix.mobile.util;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prepares the number-area table LocatHelper reads: a copy of the asset in the app's files.
 */
public class LocationUtil {

	private static final String LOCAT_FILE = "locat.txt";

	public static void initLocation(Context context) {
		getLocatFile(context);
	}

	/** The table, copied from the assets first when missing or older than the installed app. */
	public static synchronized File getLocatFile(Context context) {
		File file = new File(context.getFilesDir(), LOCAT_FILE);
		long installed = 0;
		try {
			installed = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).lastUpdateTime;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!file.exists() || file.lastModified() < installed) {
			File tmp = new File(context.getFilesDir(), LOCAT_FILE + ".tmp");
			InputStream in = null;
			OutputStream out = null;
			try {
				in = context.getAssets().open(LOCAT_FILE);
				out = new FileOutputStream(tmp);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				out.close();
				out = null;
				tmp.renameTo(file);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				close(in);
				close(out);
			}
		}
		return file;
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
