/*
 * Downloads one file at a time over HTTP into the app cache directory, resuming from a partial
 * file, then opens it with the system viewer. startDownload checks the SD card and URL, fills a
 * DownloadInfo and starts its worker thread. The worker posts progress, finished and failed
 * messages to a Handler, which updates the notification, broadcasts progress and starts
 * activities. The singleton, its isRun flag and the current DownloadInfo are shared by the caller,
 * the worker thread and the Handler thread, which reads the worker's counters.
 */
package com.jalderix.mobile.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.URLUtil;

import com.quabevia.framework.app.AppConfigure;
import com.jalderix.mobile.activity.DownloadedActivity;
import com.jalderix.yic.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/***********************************
 * 下载实现
 ***********************************/
public class DownloadUtil {
	
	public static final int RESULT_SUCCESS = 0; //成功
	public static final int RESULT_NOSDCARD = 1; //无内存卡
	public static final int RESULT_ERRORURL = 2; //无效的地址或下载失败
	
	public static final int MSG_DOWNLOADED = 0; //下载完成
	public static final int MSG_UPDATENOTIFICATION = 1; //更新状态栏进度
	public static final int MSG_FAILED = 2; //下载失败
	
	static DownloadUtil instance = null;	
	private final String SAVEPATH = AppConfigure.getDirPath("cache") + File.separator; 
	public String installPath = "";
	
	/**
	 * Created without a Looper, so it binds to the thread that first calls getInstace, and that
	 * thread must have one; all three messages are handled there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_UPDATENOTIFICATION :
					di.notification();	

					Intent myIntent = new Intent(Constant.FORCED_PROGRESS);
					myIntent.putExtra("curLength", di.curLength);
					myIntent.putExtra("fileLength", di.fileLength);
					AppConfigure.getAppContext().sendBroadcast(myIntent);
					break;
				case MSG_DOWNLOADED :
					// Rebuilds the same path as installPath and lets SystemUtil choose the MIME
					// type for the view intent.
					File agentFile = new File(di.savePath+di.fileNa+"."+di.fileEx);
					Intent i = new Intent();
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					i.setAction(android.content.Intent.ACTION_VIEW);  
					
					String type = SystemUtil.getMIMEType(agentFile);
					i.setDataAndType(Uri.fromFile(agentFile), type);
					AppConfigure.getAppContext().startActivity(i); 
					break;
				case MSG_FAILED :
					// Cancels the progress notification by its id, then opens DownloadedActivity
					// with RESULT_ERRORURL.
					if (di.nitifiManager != null) di.nitifiManager.cancel(di.id);
					Intent failed = new Intent(AppConfigure.getAppContext(), DownloadedActivity.class);
					failed.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					failed.putExtra("result", RESULT_ERRORURL);
					AppConfigure.getAppContext().startActivity(failed);
					break;
			}
		}
	}; 
	
	/** 创建方法，自定义安全防卫 **/
	private DownloadUtil(){	};	
	
	/** 取得DownloadUtil的单例实现  **/
	public static DownloadUtil getInstace(){  
		if (instance == null) {  
			instance = new DownloadUtil();  
        }  
		return instance;  
	}
	
	private boolean isRun;
	DownloadInfo di = null;
	public DownloadInfo getDownloadInfo(){
		return di;
	}
	
	public int startDownload(String httpUrl, String pkName){
		int success = RESULT_SUCCESS;
		if(!SystemUtil.isSDCardEnable()) {
			success = RESULT_NOSDCARD;
		} else if (!URLUtil.isNetworkUrl(httpUrl)) {
			success = RESULT_ERRORURL;
		} else if (!isRun) { // 下载中再次调用时，原下载继续
			di = new DownloadInfo();
			File f = new File(SAVEPATH);
			if(!f.exists()){
				f.mkdirs();
			}
			di.savePath = SAVEPATH;
			di.fileUrl = httpUrl;
			// The name is the last URL segment. For .../app.apk fileNa is app and fileEx is apk;
			// for .../bin the added dot gives fileNa bin and an empty fileEx.
			String name = httpUrl.substring(httpUrl.lastIndexOf("/") + 1); // 最后一段；其中无点则无扩展名
			if (name.indexOf(".") < 0) name += ".";
			if (pkName==null){
				di.fileEx = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
				di.fileNa = name.substring(0, name.lastIndexOf(".")); 
			} else {
				di.fileEx = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
				di.fileNa = name.substring(0, name.lastIndexOf(".")); 
			}
			di.curLength = 0;
			di.fileLength = 0;			
			startDownload(di);
		}
		
		return success;
	}
	
	public void startDownload(DownloadInfo di){
		di.start();
	}
	
	public class DownloadInfo implements Runnable {
		public String fileNa = "";
		public String fileEx = "";
		public String fileUrl = "";
		public int    fileLength = 0;
		public int    curLength  = 0;
		public String savePath = "";
		public int id = 8692;

		private Notification notification;
		private NotificationManager nitifiManager;
		private Thread thread = null;

		public void start() {
			// isRun belongs to the outer instance; stop clears it and interrupts any old thread
			// before the new thread starts and sets it again.
			if(!isRun){	
				stop();
				thread = new Thread(this);
				isRun = true;
				thread.start();
			}
		}
		
		public void stop(){
			if (thread != null){
				thread.interrupt();
			}
			isRun = false;
		}
		public void run() {
			HttpURLConnection conn = null;
			try {
				File myTempFile = new File(savePath, fileNa + "." + fileEx);
				if (myTempFile.exists()) {
					// A file left by an earlier attempt sets the resume offset, which is sent in
					// the Range header below.
					curLength = (int) myTempFile.length();
				}

				URL url = new URL(fileUrl);
				conn = (HttpURLConnection) url.openConnection();
				if (curLength != 0) {
					conn.setRequestProperty("User-Agent", "NetFox");
					String sProperty = "bytes=" + curLength + "-";
					conn.setRequestProperty("Range", sProperty);
				}

				conn.connect();
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// A 200 means the Range was ignored, so the offset drops to 0 and setLength(0)
					// below truncates the old bytes before rewriting from the start.
					curLength = 0; // 服务器不支持断点，返回整个文件
				}
				// Total size is remaining bytes plus offset. With 4000 bytes on disk, a 206 with
				// content length 6000 gives fileLength 10000, and writing starts at byte 4000.
				fileLength = conn.getContentLength() + curLength;
				if (conn.getContentLength() >= 0 && fileLength > 0) { // 长度未知(-1)时无法判断是否下载完整
					// True only when the server reports 0 remaining bytes, so the file on disk is
					// treated as complete without reading.
					if (curLength >= fileLength) {
						installPath = savePath+fileNa+"."+fileEx;
						handler.sendEmptyMessage(MSG_DOWNLOADED);
						isRun = false;
					} else {
						InputStream is = conn.getInputStream();
						if (is == null) {
							throw new RuntimeException("stream is null");
						}
						int respCode = conn.getResponseCode();
						if (respCode == HttpURLConnection.HTTP_OK || respCode == HttpURLConnection.HTTP_PARTIAL) {
							RandomAccessFile raf = new RandomAccessFile(myTempFile, "rw");
							raf.setLength(curLength);
							raf.seek(curLength);
							try{
								int length = 10240;
								// Reads in 10 KB chunks, or 100 KB when SystemUtil reports the
								// network as wifi.
								if(SystemUtil.getNetworkName(AppConfigure.getAppContext()).equals("wifi")){
									length = 10240*10;
								}
								byte[] buf = new byte[length];
								long time = System.currentTimeMillis();
								for (;;) {
									int numread = is.read(buf);
									if (numread < 0) {
										// A stream that ends early throws here. The inner catch
										// reports failure, but the bytes already written stay on
										// disk, so the next start resumes from them.
										throw new IOException("stream ended at " + curLength + " of " + fileLength);
									} else if (numread == 0) {
										Thread.currentThread().sleep(500);
										continue;
									} else {
										raf.write(buf, 0, numread);
										curLength += numread;
										if (curLength > 0) {
											// Progress messages go out at most every 200 ms, plus
											// once more on completion.
											if (System.currentTimeMillis() - time > 200) { // 避免频繁刷新
												handler.sendEmptyMessage(MSG_UPDATENOTIFICATION);
												time = System.currentTimeMillis();
											}
											if (curLength >= fileLength) {
												handler.sendEmptyMessage(MSG_UPDATENOTIFICATION);
												installPath = savePath+fileNa+"."+fileEx;
												// installPath is set and isRun cleared before the
												// break; the open-file message follows 500 ms after
												// the final progress message.
												handler.sendEmptyMessageDelayed(MSG_DOWNLOADED, 500);
												isRun = false;
												break;
											}
										}
									}
								}
							} catch(Exception e) {
								stop();
								handler.sendEmptyMessage(MSG_FAILED);
							}
							raf.close();
							is.close();
						} else {
							throw new IOException("response " + respCode);
						}
					}
				} else {
					throw new IOException("content length " + conn.getContentLength());
				}
			}catch (Exception e) {
				// Any other failure, such as a response other than 200 or 206 or an unknown
				// length, clears isRun and posts MSG_FAILED; the connection is always released in
				// finally.
				stop();
				handler.sendEmptyMessage(MSG_FAILED);
			} finally {
				if (conn != null) conn.disconnect();
			}
		}
		   
		public void notification() {
			try {
				// Builds the notification once, on the first progress update, and afterwards only
				// replaces its text, keeping the same tap intent.
				if (notification == null) {
					nitifiManager = (NotificationManager) AppConfigure.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
					Intent notifyIntent = new Intent(AppConfigure.getAppContext(), DownloadedActivity.class);
					notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					PendingIntent appIntent = PendingIntent.getActivity(AppConfigure.getAppContext(), 0, notifyIntent,0);
					notification = new Notification(R.drawable.icon, null, System.currentTimeMillis());
					notification.setLatestEventInfo(AppConfigure.getAppContext(),AppConfigure.getAppContext().getResources().getString(R.string.app_name), 
							curLength*100L/fileLength + "%", appIntent);
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
				} else {
					notification.setLatestEventInfo(AppConfigure.getAppContext(),AppConfigure.getAppContext().getResources().getString(R.string.app_name), 
							curLength*100L/fileLength + "%", notification.contentIntent);
				}
				// The same id is used here and in the failure cancel, so updates replace one
				// entry; any error is only printed.
				nitifiManager.notify(id, notification);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
