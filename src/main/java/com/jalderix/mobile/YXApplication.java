/*
 * Bootstraps the app process and tracks whether it is in the foreground. onCreate stores the
 * instance in the static main field, starts the WNS client, and then runs the rest of startup only
 * when the current process name equals the package name. That startup covers location, analytics,
 * app configuration, the phone-state receiver, native-provided settings, the image loader and the
 * data managers. activityStarted and activityStopped keep a count of visible activities and switch
 * WNS background mode whenever that count crosses zero. exit tears down activities, services,
 * managers and the receiver, then kills the process.
 */
package com.jalderix.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.log.NLog;
import com.quabevia.framework.log.TUncaughtExceptionHandler;
import com.quabevia.framework.util.AndroidUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.base.Global;
import com.tencent.base.util.ProcessUtils;
import com.tencent.wns.client.inte.WnsClientFactory;
import com.tencent.wns.client.inte.WnsService;
import com.umeng.analytics.MobclickAgent;
import com.jalderix.mobile.activity.BaseActivity;
import com.jalderix.mobile.app.CallLogManager;
import com.jalderix.mobile.app.ContactManager;
import com.jalderix.mobile.app.LocatHelper;
import com.jalderix.mobile.app.PushManager;
import com.jalderix.mobile.app.SipManager;
import com.jalderix.mobile.app.SystemConfApp;
import com.jalderix.mobile.app.UEManager;
import com.jalderix.mobile.app.YXDirectroyContext;
import com.jalderix.mobile.protocol.HttpURLManager;
import com.jalderix.mobile.receiver.AutoAnswerReceiver;
import com.jalderix.mobile.service.BaseService;
import com.jalderix.mobile.util.BugUtil;
import com.jalderix.mobile.util.LocationUtil;
import com.jalderix.mobile.util.NativeHelper;
import com.jalderix.mobile.util.SystemUtil;
import com.jalderix.mobile.util.YXImageDownloader;

import java.io.File;

public class YXApplication extends Application {

	public static YXApplication main = null;

	@Override
	public void onCreate() {
		super.onCreate();

		// main must be assigned before initWNS, because Global.init receives main; swapping these
		// two lines would pass null.
		main = this;
		initWNS();
		init();

	}
	
	private void init() {
		String processName = SystemUtil.getProcessName(this,
				android.os.Process.myPid());
		// Every process of the app creates its own Application, so this guard keeps the heavy
		// setup to the process named after the package. A null or empty name skips it entirely.
		if (!TextUtils.isEmpty(processName) && processName.equals(this.getPackageName())) {
			Context ctx = getApplicationContext();
			LocationUtil.initLocation(ctx);
			UEManager.init();
			// This must run before initImageLoader, which reads its cache folder through
			// AppConfigure.getDir("image").
			initAppConfigure(ctx);
			registerReceiver();
			initSO(ctx);
			initImageLoader(ctx);
			// 初始化数据

			HttpURLManager.getInstance().init();
			CallLogManager.getInstance().init();
			ContactManager.getInstance().init();
			LocatHelper.getInstance().init();
			SipManager.initSip();
			BugUtil.report();
			PushManager.getInstance().startUM(main);
		}
	}

	/**
	 * 配置初始化
	 * 
	 * @param context
	 */
	private void initAppConfigure(Context context) {

		// The crash handler logs, reports the throwable to the analytics agent and runs
		// BugUtil.report, then returns whatever the base handler decides.
		AppConfigure.init(context, new YXDirectroyContext(context),
				new TUncaughtExceptionHandler(context) {

					@Override
					protected boolean handleException(Thread thread,
							Throwable ex) {
						NLog.d("test", "handleExceptionhandleException");
						MobclickAgent.reportError(context, ex);
						BugUtil.report();
						return super.handleException(thread, ex);
					}
				});
	}

	private AutoAnswerReceiver mReceiver;

	private void registerReceiver() {

		try {

			IntentFilter myIntentFilter = new IntentFilter();
			myIntentFilter.addAction("android.intent.action.PHONE_STATE");
			// Integer.MAX_VALUE is the highest priority, so this receiver is placed ahead of
			// lower-priority receivers for ordered phone-state broadcasts. Any registration
			// exception is only printed.
			myIntentFilter.setPriority(Integer.MAX_VALUE);
			mReceiver = new AutoAnswerReceiver();
			registerReceiver(mReceiver, myIntentFilter);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	private void initSO(Context ctx) {
		// Copies three values from NativeHelper into SystemConfApp (HTTP URL, sign key, password
		// key) on every main-process start, so the stored copies are rewritten each launch.
		SystemConfApp.saveHttpUrl(ctx, NativeHelper.getStr0());
		SystemConfApp.saveSignKey(ctx, NativeHelper.getStr1());
		SystemConfApp.savePwdKey(ctx, NativeHelper.getStr2());

	}

	/**
	 * Set to true only after ImageLoader.init returns; it stays false if any builder step throws.
	 */
	public boolean isInit_IMageLoader;

	/**
	 * 初始化IMageLoader
	 * 
	 * @param ctx
	 */
	public void initImageLoader(Context ctx) {

		try {
			File cacheDir = AppConfigure.getDir("image");
			ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
					ctx);
			// The worked values are as follows. The downloader gets 20 000 and 30 000 as its two
			// timing arguments, and worker thread priority is 5 - 2 = 3. The disk size is
			// 200*1024*1024 = 209 715 200 bytes, and the memory cache is 2097152 bytes (2 MiB).
			// LIFO processes the most recently queued image request first.
			ImageLoaderConfiguration config = builder
					.imageDownloader(
							new YXImageDownloader(ctx, 20 * 1000, 30 * 1000))
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.diskCacheSize(200 * 1024 * 1024)
					.diskCache(
							new UnlimitedDiscCache(cacheDir, cacheDir,
									new Md5FileNameGenerator()))
					.memoryCacheSizePercentage(20).memoryCacheSize(2097152)
					.memoryCache(new LruMemoryCache(2097152))
					.tasksProcessingOrder(QueueProcessingType.LIFO).build();

			ImageLoader.getInstance().init(config);
			isInit_IMageLoader = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 退出程序
	 */
	public void exit() {

		// Order matters because killProcess does not return. Activities and services are stopped
		// and the analytics agent is told about the kill before the process ends.
		BaseActivity.finishActivityStack();
		BaseService.stopAllService();
		CallLogManager.getInstance().destory();
		ContactManager.getInstance().destory();
		unregisterReceiver(mReceiver);
		MobclickAgent.onKillProcess(this);
		android.os.Process.killProcess(android.os.Process.myPid());

	}

	
	private WnsService wns;

	private void initWNS() {
		// The listener forwards WNS log lines to NLog formatted as level##tag##message##throwable.
		// Dialog requests are ignored.
		Global.init(main, new WnsService.GlobalListener() {
			@Override
			public void showDialog(String title, String content) {
			}

			@Override
			public void onPrintLog(int level, String tag, String val,
					Throwable e) {
				NLog.i("test", "%1$s##%2$s##%3$s##%4$s", level, tag, val, e);
			}
		});
		
		// 3.获取WnsService接口
		wns = WnsClientFactory.getThirdPartyWnsService();
		// 4. 仅仅在主仅仅初始化
		boolean isMain = ProcessUtils.isMainProcess(this);
		// In non-main processes the service interface is still obtained, but it is neither
		// initialized nor started.
		if (isMain) {
			// 5. 使用WnsService接口
			final int your_appid = 0; // WNS app id
			String your_appversion = AndroidUtil.getVersionName(this);
			String your_channelid = "yic";
			boolean isQuickVerification = false;
			wns.initWnsWithAppInfo(your_appid, your_appversion, your_channelid,
					isQuickVerification);
			// 6. 启动WnsService服务
			wns.startWnsService();
		}
	}

	/**
	 * Counts activities that have been started but not yet stopped. Each activityStarted must be
	 * paired with an activityStopped for the zero crossings to be right.
	 */
	private int mActivityVisibleCount = 0;

	private boolean mIgnoreActivityVisibleCountChange = false;

	/**
	 * 更新Activity可见数量
	 * 
	 * @param increase
	 *            : 是否增加数量，false则减少数量
	 * @param ignore
	 *            : 是否忽略此次数量变化
	 */
	private void updateActivityVisibleCount(boolean increase, boolean ignore) {
		if (increase) {
			// oldCount holds the value before the increment. Going 0→1 dispatches foreground; 1→2
			// does not.
			int oldCount = mActivityVisibleCount++;
			if (oldCount == 0 && !ignore) {
				dispatchApplicationEnterForeground();
			}
		} else {
			// Only the drop from 1 to 0 dispatches background. Going from 2 to 1 changes nothing
			// else.
			--mActivityVisibleCount;
			if (mActivityVisibleCount == 0 && !ignore) {
				dispatchApplicationEnterBackground();
			}
		}
	}

	private void dispatchApplicationEnterForeground() {
		// Relies on wns having been assigned in initWNS during onCreate.
		wns.setBackgroundMode(false);
	}

	private void dispatchApplicationEnterBackground() {
		wns.setBackgroundMode(true);
	}
	
	/**
	 * 判断activity是否正在配置环境下更换
	 * @param activity
	 * @return
	 */
	@SuppressLint("NewApi")
	private boolean isActivityConfigChanging(Activity activity) {
		// On Honeycomb and later the platform flag is used. Older versions fall back to checking
		// for a non-zero changing-configurations mask.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return activity.isChangingConfigurations();
		}

		return activity.getChangingConfigurations() != 0;
	}

	public void activityStarted(Activity activity) {
		// A stop caused by a configuration change leaves the flag set, which suppresses the
		// foreground dispatch for the next start; the flag is then cleared. For example, a
		// rotation goes 1→0 with no background call, then 0→1 with no foreground call.
		updateActivityVisibleCount(true, mIgnoreActivityVisibleCountChange);
		mIgnoreActivityVisibleCountChange = false;
	}

	public void activityStopped(Activity activity) {
		mIgnoreActivityVisibleCountChange = isActivityConfigChanging(activity);
		updateActivityVisibleCount(false, mIgnoreActivityVisibleCountChange);
	}
}
