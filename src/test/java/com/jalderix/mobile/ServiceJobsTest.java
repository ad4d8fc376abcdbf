/*
 * Runs four Robolectric tests under HostedRunner that drive the app's own services and check the
 * state they leave behind. The crash test hands an exception to the installed default handler. It
 * then calls BugUtil.report twice, watching the stored report time and the crash file. The push
 * test encodes a UniAttribute payload for WNSPushReceiver, then moves two SignActivity instances
 * through lifecycle steps while reading the WNS background flag. The last two tests take the live
 * server from the yx.http_url system property and use Host.waitFor to poll for results that arrive
 * on other threads.
 */
package com.jalderix.mobile;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Process;

import com.jalderix.mobile.activity.SignActivity;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.app.SystemConfApp;
import com.jalderix.mobile.protocol.MoneyProtocol;
import com.jalderix.mobile.protocol.pojo.MoneyPojo;
import com.jalderix.mobile.receiver.WNSPushReceiver;
import com.jalderix.mobile.util.BugUtil;
import com.qq.jce.wup.UniAttribute;
import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.log.TUncaughtExceptionHandler;
import com.quabevia.framework.network.http.IProviderCallback;
import com.tencent.wns.client.data.PushData;
import com.tencent.wns.client.inte.WnsClientFactory;
import com.tencent.wns.client.inte.WnsService;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import QMF_SERVICE.WnsReportTestIpInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Crash reports, push and background mode, the WNS speed test piece, the server switch. */
@RunWith(HostedRunner.class)
public class ServiceJobsTest {

	/**
	 * The Robolectric application for the current test, passed to the config readers OtherConfApp
	 * and SystemConfApp and used for resources.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** The crash is written, the next start sends it and remembers its time, so it goes once. */
	@Test
	public void crashFileSentAsBugReport() throws Exception {
		// The handler is called directly rather than by a real throw, so the test thread keeps
		// running. ShadowProcess only records the kill that the next assertion looks for.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof TUncaughtExceptionHandler);
		handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom in test"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// Exactly one crash file is expected, so the crash directory must start empty; a file left
		// from another run breaks the count.
		File[] crashes = AppConfigure.getDir("crash").listFiles();
		assertEquals(1, crashes.length);
		assertTrue(new String(Files.readAllBytes(crashes[0].toPath()), "UTF-8").contains("IllegalStateException: boom in test"));
		// substring(6, 25) takes 19 characters, the exact length of yyyy-MM-dd-HH-mm-ss. The name
		// must therefore carry six characters before the time, and the parsed value has
		// whole-second precision.
		long stamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).parse(crashes[0].getName().substring(6, 25)).getTime();

		BugUtil.report();
		assertTrue(Host.waitFor(() -> OtherConfApp.getReportTime(app) == stamp));
		// assertTrue fails if Host.waitFor returns false while the file still exists.
		BugUtil.report();
		assertTrue(Host.waitFor(() -> !crashes[0].exists()));
	}

	/** Push and background mode. */
	@Test
	public void pushDecodedAndBackgroundMode() {
		UniAttribute push = new UniAttribute();
		push.setEncodeName("utf-8");
		push.put("pushtype", "2");
		push.put("title", "系统通知");
		// The payload key is conent, but the log check expects content=, so the receiver must log
		// that entry under the content label.
		push.put("conent", "充值送话费");
		WNSPushReceiver receiver = Robolectric.buildService(WNSPushReceiver.class).create().get();
		// The leading null in the array must be skipped, and the call must still return true for
		// the real entry.
		assertTrue(receiver.onPushReceived(new PushData[] { null, new PushData(1L, push.encode()) }));
		assertTrue(ShadowLog.getLogsForTag("WNSPushReceiver").stream().anyMatch(
				l -> l.msg.contains("pushtype=2") && l.msg.contains("title=系统通知") && l.msg.contains("content=充值送话费")));

		WnsService wns = WnsClientFactory.getThirdPartyWnsService();
		// Two activities are started so that stopping one leaves another started, and background
		// must stay false.
		ActivityController<SignActivity> one = Robolectric.buildActivity(SignActivity.class).setup();
		assertFalse(wns.isBackground());
		ActivityController<SignActivity> two = Robolectric.buildActivity(SignActivity.class).setup();
		one.pause().stop();
		assertFalse(wns.isBackground());
		Configuration turned = new Configuration(app.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Robolectric's configurationChange recreates the activity unless the activity declares
		// that it handles the change. This checks that the stop and new start of a rotation do not
		// count as going to background.
		two.configurationChange(turned);
		assertFalse(wns.isBackground());
		// Only now is no activity started, so background becomes true; restarting either one ends
		// it.
		two.pause().stop();
		assertTrue(wns.isBackground());
		one.start();
		assertFalse(wns.isBackground());
	}

	/** Each address is tested through its owner (a bad one is skipped) and the whole list reported. */
	@Test
	public void speedTestReportsTheList() throws Exception {
		URL server = new URL(System.getProperty("yx.http_url"));
		WnsReportTestIpInfo good = new WnsReportTestIpInfo(server.getHost(), server.getPort());
		// An empty host with port 0 is the entry the test expects to be left out of getTested.
		WnsReportTestIpInfo bad = new WnsReportTestIpInfo("", 0);
		// Same port as good, reached through the name localhost.
		WnsReportTestIpInfo other = new WnsReportTestIpInfo("localhost", server.getPort());
		ArrayList<WnsReportTestIpInfo> infos = new ArrayList<WnsReportTestIpInfo>(Arrays.asList(good, bad, other));
		ralraro.w.a owner = new ralraro.w.a();
		owner.startSpeedTest(infos, 77L).join(10000);
		assertEquals(Arrays.asList(good, other), owner.getTested());
		assertEquals(77L, ralraro.v.l.a().getLastReportId());
		assertEquals(Arrays.asList(good, bad, other), ralraro.v.l.a().getLastInfos());
		// The test expects the list it passed in to be left empty afterwards.
		assertTrue(infos.isEmpty());
	}

	/** Reserves come from the online config; a request to a dead server moves to a live reserve. */
	@Test
	public void unreachableServerSwitchesToReserve() throws Exception {
		String live = System.getProperty("yx.http_url");
		String dead;
		// Port 0 lets the system choose a free loopback port. Closing the socket at the end of the
		// try leaves nothing listening there, so connections to dead are refused unless another
		// process takes the port.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			dead = "http://localhost:" + s.getLocalPort();
		}
		// The dead address is the first reserve, so the switch must pass over it as well as over
		// the current server and settle on live.
		assertTrue(MobclickAgent.onlineConfigReceived(new JSONObject().put("reserve", dead + "," + live)));
		String phone = Host.loggedIn(app, "pass123");
		// Set after the login, so the money request is the first request to reach the dead server.
		SystemConfApp.saveHttpUrl(app, dead);
		// A one-element array lets the anonymous callback hand back its result. It ends up holding
		// a MoneyPojo, an Integer code or the string cancel.
		Object[] got = new Object[1];
		new MoneyProtocol(phone, "pass123", new IProviderCallback<MoneyPojo>() {
			public void onSuccess(MoneyPojo r) {
				got[0] = r;
			}

			public void onFailed(int code, String msg, Object o) {
				got[0] = code;
			}

			public void onCancel() {
				got[0] = "cancel";
			}
		}).send();
		assertTrue(Host.waitFor(() -> got[0] != null));
		// A failure or cancel leaves a non-MoneyPojo here, so the cast throws ClassCastException
		// and fails the test.
		assertEquals(0, ((MoneyPojo) got[0]).code);
		assertEquals(phone, ((MoneyPojo) got[0]).uid);
		// The switch must be saved as well, not just used for this one request.
		assertEquals(live, SystemConfApp.getHttpUrl(app));
	}
}
