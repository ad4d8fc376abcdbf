/*
 * Runs one HTTP POST per provider off the main thread. send queues request on a shared daemon
 * pool. request builds a form or multipart body from the subclass's getParams and getFiles,
 * retries once on a reserve server when the first connection fails, and hands a 200 body to
 * onResponse on that worker thread. Whatever onResponse stored with setResult is then delivered to
 * onSuccess on the main thread. No network, a non-200 status or an I/O error is delivered to
 * onFailed instead.
 */
package com.jalderix.mobile.protocol;

import android.os.Handler;
import android.os.Looper;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.util.AndroidUtil;
import com.jalderix.mobile.util.Constant;
import com.jalderix.mobile.util.SystemUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Posts getParams() to getURL() on a worker thread (multipart when getFiles() returns files),
 * hands the body to onResponse there, then calls back on the main thread with what setResult stored.
 */
public abstract class BasePostEntityProvider<T> {

	/**
	 * Used for both connect and read, in milliseconds, so a stalled server fails after 15 seconds
	 * in each phase.
	 */
	private static final int TIMEOUT = 15000;
	private static final String BOUNDARY = "----YXFormBoundary7MA4YWxk";
	private static final String CRLF = "\r\n";

	/**
	 * A cached pool starts threads as requests need them and reuses idle ones; daemon threads
	 * never keep the process alive.
	 */
	private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "http-provider");
			t.setDaemon(true);
			return t;
		}
	});
	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever worker finished.
	 */
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private IProviderCallback<T> mCallback;
	/**
	 * Written on the worker by setResult and read once in postSuccess, which copies it before
	 * posting.
	 */
	private T mResult;

	public BasePostEntityProvider(IProviderCallback<T> callback) {
		mCallback = callback;
	}

	public abstract String getURL();

	public abstract Map<String, String> getParams();

	public abstract void onResponse(String resp);

	protected Map<String, String> getBaseParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("version", AndroidUtil.getVersionName(AppConfigure.getAppContext()));
		params.put("os", Constant.OS);
		return params;
	}

	// files to upload, keyed by part name; null sends a plain form
	protected Map<String, File> getFiles() {
		return null;
	}

	protected void setResult(T result) {
		mResult = result;
	}

	public void send() {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				request();
			}
		});
	}

	private void request() {
		if (!SystemUtil.isNetworkAvailable()) {
			// -6 marks a local failure, both here and for I/O errors below; a server rejection
			// carries the HTTP status instead.
			postFailed(-6, "network unavailable", null);
			return;
		}
		String url = getURL();
		HttpURLConnection conn = null;
		try {
			try {
				conn = post(url);
			} catch (IOException e) {
				// the server is unreachable: switch to a reachable reserve and retry once
				HttpURLManager.getInstance().swichURL();
				// If swichURL left the address unchanged, there is no other server to try, so the
				// first error propagates.
				if (getURL().equals(url))
					throw e;
				conn = post(getURL());
			}
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				postFailed(status, conn.getResponseMessage(), null);
				return;
			}
			String body = read(conn.getInputStream());
			// onResponse runs before postSuccess, so the result it stores is already set when the
			// callback is posted.
			onResponse(body);
			postSuccess();
		} catch (IOException e) {
			e.printStackTrace();
			postFailed(-6, e.getMessage(), e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	// sends the request and waits for the status line
	private HttpURLConnection post(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			Map<String, File> files = getFiles();
			byte[] body;
			if (files != null && !files.isEmpty()) {
				body = multipart(getParams(), files);
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			} else {
				body = form(getParams()).getBytes("UTF-8");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			}
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// The body was built in full beforehand, so its exact byte count is known and no
			// chunked encoding is needed.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Forces the request out and waits for the status line, so connection errors surface
			// here, inside the retry in request.
			conn.getResponseCode();
			return conn;
		} catch (IOException e) {
			conn.disconnect();
			throw e;
		}
	}

	private static String form(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Example: {"uid":"a b"} becomes "uid=a+b". A null value yields "key=" with nothing
			// after it, and pair order follows the HashMap.
			if (sb.length() > 0)
				sb.append('&');
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
			if (entry.getValue() != null)
				sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private static byte[] multipart(Map<String, String> params, Map<String, File> files) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			String part = "--" + BOUNDARY + CRLF
					+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + CRLF + CRLF
					+ (entry.getValue() == null ? "" : entry.getValue()) + CRLF;
			out.write(part.getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> entry : files.entrySet()) {
			File file = entry.getValue();
			String head = "--" + BOUNDARY + CRLF
					+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.getName() + "\"" + CRLF
					+ "Content-Type: application/octet-stream" + CRLF + CRLF;
			out.write(head.getBytes("UTF-8"));
			// Each file is copied whole into the in-memory body, which must be complete before the
			// fixed-length send.
			InputStream in = new FileInputStream(file);
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			out.write(CRLF.getBytes("UTF-8"));
		}
		// The closing boundary has two trailing dashes, which ends the multipart body.
		out.write(("--" + BOUNDARY + "--" + CRLF).getBytes("UTF-8"));
		return out.toByteArray();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
	}

	private void postSuccess() {
		// A null callback still lets the request run; only the delivery is skipped.
		final IProviderCallback<T> callback = mCallback;
		if (callback == null)
			return;
		final T result = mResult;
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(result);
			}
		});
	}

	private void postFailed(final int code, final String msg, final Object exception) {
		final IProviderCallback<T> callback = mCallback;
		if (callback == null)
			return;
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onFailed(code, msg, exception);
			}
		});
	}
}
