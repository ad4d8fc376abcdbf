/*
 * Opens a downloaded jar in DynamicActivity, or first downloads it while animating a progress bar
 * in the given item view. loadjar checks whether the file already exists in the app's private
 * "outdex" directory. If it does not, loadJarFromNet copies the jar on a background thread and
 * reports through a Handler with code 0 (copy started), 1 (done) or 2 (failed). The Handler steps
 * the bar with delayed messages, and the static progress counter is shared by all downloads.
 * loadjar must be called again after a download to open the jar.
 */
package com.jalderix.mobile.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quabevia.framework.log.NLog;
import com.jalderix.mobile.activity.DynamicActivity;
import com.jalderix.yic.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DynamicManager {
	private static final String TAG = "DynamicManager";
	public interface IDynamic{
		View loadView(Activity activity);
		String helloDynamic();
		void onCreate();
		void onDestroy();
	}
	private static int progress = 0;
	public static void loadjar(final View itemView,String url) {
		// Takes everything after the last '/' up to and including ".jar", so the URL must contain
		// ".jar" after its last slash; e.g. a URL ending in /lib/plug.jar?v=2 gives plug.jar.
		String dexname = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".jar") + 4);
		File fileDex = new File(itemView.getContext().getDir("outdex", Context.MODE_PRIVATE), dexname);
		// A file of ten bytes or less is treated as absent and downloaded again.
		if (fileDex.exists()&&fileDex.length()>10) {
			Intent intent = new Intent(itemView.getContext(), DynamicActivity.class);
			intent.putExtra("dexname", dexname);
			itemView.getContext().startActivity(intent);
		}else{
			final ProgressBar progressBar
			=(ProgressBar) itemView.findViewById(R.id.progressBar1);
			// A non-zero bar means a download from this view is still running, since every finish
			// or failure resets it to 0.
			if(progressBar.getProgress()>0)
			{
				Toast.makeText(itemView.getContext(), R.string.find_loadjaring, Toast.LENGTH_SHORT).show();
				return;
			}
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setMax(100);
			progress = 0;
			// The Handler is bound to the calling thread's Looper, so loadjar must be called on a
			// thread that has one, such as the main thread.
			loadJarFromNet(url,fileDex,new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						NLog.d(TAG, "downloading");
						// Simulated progress of +2 every 200 ms while at least 30 remain: from 0
						// it climbs to 72, then waits for the real result.
						progressBar.setProgress(progress+=2);
						if(progressBar.getMax()-progressBar.getProgress()>=30)
							sendEmptyMessageDelayed(0, 200);
						else
							removeMessages(0);
						break;
					case 1:
						NLog.d(TAG, "downlaoded");
						removeMessages(0);
						// Hands over to code 10, which finishes the bar quickly.
						sendEmptyMessage(10);
						break;
					case 2:
						NLog.d(TAG, "download error");
						Toast.makeText(itemView.getContext(), R.string.find_loadjar_error, Toast.LENGTH_SHORT).show();
						removeMessages(0);
						// Resetting to 0 lets the next call start a new download.
						progressBar.setProgress(0);
						progressBar.setVisibility(View.GONE);
						break;
					case 10:
						NLog.d(TAG, "downloading2 step=%s",progress);
						if(progressBar.getProgress()>=progressBar.getMax()){
							removeMessages(10);
							progressBar.setProgress(0);
							progressBar.setVisibility(View.GONE);
							Toast.makeText(itemView.getContext(), R.string.find_loaded, Toast.LENGTH_SHORT).show();
						}
						else{
							// +5 every 80 ms. From 72 it reaches 102, which the ProgressBar clamps
							// to its max of 100, and the next message hides the bar.
							progressBar.setProgress(progress+=5);
							sendEmptyMessageDelayed(10, 80);
						}
						break;
					default:
						break;
					}
				}
			});
		}
	}

	private static void loadJarFromNet(final String url,final
			File fileDex,final Handler handler
			) {
			// Runs on its own thread; messages to handler are its only result.
			new Thread(new Runnable() {
				public void run() {
					HttpURLConnection conn = null;
					InputStream is = null;
					FileOutputStream out = null;
					try {
						URL urlNet = new URL(url);
						conn = (HttpURLConnection) urlNet.openConnection();
						conn.setDoInput(true);
						conn.setDoOutput(false);
						conn.setUseCaches(false);
						conn.setConnectTimeout(20 * 1000);
						conn.setReadTimeout(20 * 1000);
						conn.setRequestProperty("Connection", "close");
						conn.setRequestMethod("GET");
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							if (!fileDex.exists()) {
								try {
									fileDex.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							out = new FileOutputStream(fileDex);
							is = conn.getInputStream();
							NLog.d(TAG, "downloading is=%s",is.available());
							// Code 0 is sent before copying starts, so the bar animates while the
							// body downloads.
							if(handler!=null)handler.sendEmptyMessage(0);
							byte[] buffer = new byte[1024];
							int len = 0;
							while ( (len = is.read(buffer)) != -1) {
								out.write(buffer, 0, len);
							}
							out.flush();
							out.close();
							is.close();
							// getContentLength is -1 when the server sends no length, and then
							// this check always passes.
							if (fileDex.length() < conn.getContentLength()) {
								throw new IOException("jar cut short: " + fileDex.length() + " of " + conn.getContentLength());
							}
							if(handler!=null)handler.sendEmptyMessage(1);
						} else {
							// Reports failure without creating the file.
							if(handler!=null)handler.sendEmptyMessage(2);
							NLog.d(TAG, "downloading Code=%s",conn.getResponseCode());
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Removing the file matters because loadjar opens any file over ten bytes
						// without checking it.
						fileDex.delete(); // 不完整的jar不留下
						if(handler!=null)handler.sendEmptyMessage(2);
						NLog.d(TAG, "download error=%s",e.getMessage());
					} finally {
						try {
							if (is != null) {
								is.close();
							}
							if (out != null) {
								out.close();
							}
							if (conn != null) {
								conn.disconnect();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
	}
}
