/*
 * Uploads crash logs to the server. The no-argument report starts a background thread that scans
 * the crash directory. It deletes logs whose file-name timestamp is not newer than the stored
 * report time, joins the newer ones, and passes them with the newest timestamp to the private
 * report. The one-argument report sends a caller-supplied string with version and brand in front
 * and timestamp 0. Only a success response with code 0 and a positive timestamp stores that
 * timestamp, so unsent logs are retried on a later run and sent logs are deleted on the run after.
 */
package com.jalderix.mobile.util;

import android.os.Build;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.util.AndroidUtil;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.protocol.BugReportProtocol;
import com.jalderix.mobile.protocol.pojo.BasePojo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * bug日志
 */
public class BugUtil {

	public static void report() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 报错文件夹
					File dir = new File(
							AppConfigure.getDirPath("crash"));
					if (dir.exists()) {
						final SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
						// listFiles returns null when the path cannot be listed; the length check
						// then throws and the outer catch ends the run.
						final File[] listFiles = dir.listFiles();
						if (listFiles.length == 0) {
							return;
						}
						try {
							// Waits 3 seconds before reading; an interrupt only prints its trace
							// and the scan goes on.
							Thread.sleep(3000);
						} catch (final Exception e1) {
							e1.printStackTrace();
						}

						final long time = OtherConfApp
								.getReportTime(AppConfigure.getAppContext());
						final StringBuffer errorString = new StringBuffer();
						long timeLate = 0;
						for (final File f : listFiles) {
							// Characters 6 to 24 of the name must match the 19-character pattern
							// above. A shorter or non-matching name throws, and the outer catch
							// ends the whole pass, so later files are neither read nor deleted.
							final long date = sdf.parse(
									f.getName().substring(6, 25)).getTime();

							if (date > time) {

								FileInputStream fi;
								try {
									fi = new FileInputStream(f);
									// Sizes the buffer from available() and reads once; a file too
									// large to allocate hits the OutOfMemoryError branch and is
									// deleted instead.
									final byte[] buffer = new byte[fi
											.available()];
									fi.read(buffer);
									fi.close();
									// Tracks the newest timestamp in the batch; it becomes the
									// stored report time only after the server accepts the batch.
									if (date > timeLate) {
										timeLate = date;
									}
									errorString.append(new String(buffer));
								} catch (final FileNotFoundException e) {
									e.printStackTrace();
								} catch (final IOException e) {
									e.printStackTrace();
								} catch (final OutOfMemoryError e) {
									f.delete();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							else {
								try {
									f.delete();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						if (errorString.length() != 0) {
							report(errorString.toString(), timeLate);
						}
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public static void report(final String errorString) {
		final String versionName = AndroidUtil
				.getVersionName(AppConfigure.getAppContext());
		// Version name, brand and message are joined with no separator; ctime 0 keeps the success
		// callback from touching the stored report time.
		report(versionName + Build.BRAND + errorString, 0);
	}

	private static void report(final String error, final long ctime) {

		final BugReportProtocol bugReportProtocol = new BugReportProtocol(
				UserConfApp.getUid(AppConfigure.getAppContext()),
				UserConfApp.getPwd(AppConfigure.getAppContext()), error,
				new IProviderCallback<BasePojo>() {

					@Override
					public void onSuccess(final BasePojo responseObject) {
						// Failure and cancel do nothing, so the report time stays where it was and
						// the same crash files are sent again on the next run.
						if (responseObject != null && responseObject.code == 0) {
							if (ctime > 0l) {
								OtherConfApp.saveReportTime(
										AppConfigure.getAppContext(), ctime);
							}
						}
					}

					@Override
					public void onFailed(final int code, final String message,
							final Object exception) {
					}

					@Override
					public void onCancel() {
					}
				});
		bugReportProtocol.send();
	}

}
