// Stand-in for the Tencent WNS SDK's com.tencent.wns.client.inte.WnsService (outside SDK, not shipped here).
// It connects to nothing; it keeps what the app told it so a test can read it back.
package com.tencent.wns.client.inte;

import android.util.Log;

import com.tencent.base.Global;

public class WnsService {
	private static final String TAG = "WnsService";

	public interface GlobalListener {
		void showDialog(String title, String content);

		void onPrintLog(int level, String tag, String msg, Throwable tr);
	}

	private int appId = -1;
	private String appVersion;
	private String channelId;
	private boolean started;
	private boolean background;

	WnsService() {
	}

	public synchronized void initWnsWithAppInfo(int appId, String appVersion, String channelId, boolean isQuickVerification) {
		this.appId = appId;
		this.appVersion = appVersion;
		this.channelId = channelId;
		Global.log(Log.INFO, TAG, "init appId=" + appId + " version=" + appVersion + " channel=" + channelId);
	}

	public synchronized void startWnsService() {
		started = true;
		Global.log(Log.INFO, TAG, "service started");
	}

	public synchronized void setBackgroundMode(boolean background) {
		this.background = background;
		Global.log(Log.INFO, TAG, "background=" + background);
	}

	public synchronized int getAppId() {
		return appId;
	}

	public synchronized boolean isBackground() {
		return background;
	}
}
