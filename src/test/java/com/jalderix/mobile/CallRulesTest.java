/*
 * Exercises the outgoing-call screen and the meeting log under Robolectric. Each call test sets up
 * SIP and the direct-call switches with sip(), then opens CallWaitActivity for a fixed number with
 * call(). It then drives what the user agent reports, through sytsua.farEnd or a published
 * CallStateEvent, and reads the screen's status text with CallJobsTest.state. end() runs two
 * seconds of the main looper's delayed work before tearing the screen down, so one call in a loop
 * is finished before the next opens. meetingRecords checks ConfrenceLogManager's id order, its
 * reload from storage and the event codes it publishes.
 */
package com.jalderix.mobile;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.CallLog;

import com.jalderix.mobile.activity.CallWaitActivity;
import com.jalderix.mobile.app.ConfrenceLogManager;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.app.SipConfApp;
import com.jalderix.mobile.app.SipManager;
import com.jalderix.mobile.data.CallStateEvent;
import com.jalderix.mobile.data.Confrence;
import com.jalderix.mobile.data.base.BaseEvent;
import com.jalderix.mobile.protocol.pojo.MoneyPojo;
import com.jalderix.yic.R;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.sytsip.sytsua.sytsua;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.jalderix.mobile.CallJobsTest.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the call and meeting jobs rest on: DirectCallControl, CallWaitActivity, ConfrenceLogManager. */
@RunWith(HostedRunner.class)
public class CallRulesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void noCallUp() {
		// A call left up by an earlier test would make the next call count as a second one, which
		// callNotPlaced shows ends in call_so_exception.
		SipManager.sipCallHangUp();
	}

	/** The SIP server saved and, with an account, registered; direct calls allowed on mobile data. */
	private void sip(boolean account) {
		// Without this login the call is never placed and the screen shows call_service_null, as
		// callNotPlaced checks.
		if (account)
			Host.loggedIn(app, "pwd123");
		// The server is saved before initSip so the init can pick it up.
		SipConfApp.saveServer(app, "sip.local");
		SipManager.initSip();
		// With open-direct and the mobile-data switch on, a call on the default active network
		// goes direct, as the first case of directOrCallback shows.
		OtherConfApp.saveOpenDirect(app, true);
		OtherConfApp.saveIsDirect34G(app, true);
	}

	private ActivityController<CallWaitActivity> call() {
		// setup() runs create, start and resume, so the screen has already acted on the number
		// when this returns.
		return Robolectric.buildActivity(CallWaitActivity.class,
				new Intent(app, CallWaitActivity.class).putExtra("phone", "13800138000")).setup();
	}

	/** What SipManager publishes for the UA's report. */
	private static void sipEvent(int code, int result) {
		CallStateEvent e = new CallStateEvent();
		e.eventCode = code;
		e.result = result;
		// A publish on the main thread reaches subscribers before it returns (see CoreRulesTest),
		// so the status can be asserted right after.
		NotificationCenter.defaultCenter().publish(e);
	}

	private static void end(ActivityController<CallWaitActivity> c) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Destroying the screen ends its subscriptions to app-wide events, so a later call's
		// screen is the only one reacting.
		c.pause().stop().destroy();
	}

	@Test
	public void endOfCallTexts() {
		sip(true);
		// Per-code texts as JSON: 486 has its own text, 480's entry is null, and 603 has none.
		OtherConfApp.saveDialMsg(app, "{\"c486\":\"对方正忙\",\"c480\":null}");
		// Code and expected text: 200 and 202 read as the far end hanging up, 486 takes the saved
		// text, and 480 (null entry) and 603 (no entry) fall back to dial_msg_no.
		Object[][] cases = { { 200, R.string.caller_hangup }, { 202, R.string.caller_hangup }, { 486, "对方正忙" },
				{ 480, R.string.dial_msg_no }, { 603, R.string.dial_msg_no } };
		for (Object[] c : cases) {
			ActivityController<CallWaitActivity> a = call();
			sytsua.farEnd(sytsua.STATE_DISCONNECTED, (Integer) c[0]);
			// A String in c[1] is the literal text, and anything else is a resource id.
			assertEquals("end " + c[0], c[1] instanceof String ? c[1] : app.getString((Integer) c[1]), state(a));
			end(a);
		}
		// hung up here: the UA's report of the normal end reads as the call's end
		ActivityController<CallWaitActivity> hung = call();
		hung.get().findViewById(R.id.tv_call_hangup).performClick();
		// A hang-up from this side shows call_end rather than caller_hangup; the test polls
		// because the report reaches the screen only after the click.
		assertTrue(Host.waitFor(() -> app.getString(R.string.call_end).equals(state(hung))));
		end(hung);
		// an unreadable setting falls back to the default text
		OtherConfApp.saveDialMsg(app, "c486");
		ActivityController<CallWaitActivity> a = call();
		sytsua.farEnd(sytsua.STATE_DISCONNECTED, 486);
		assertEquals(app.getString(R.string.dial_msg_no), state(a));
		end(a);
	}

	@Test
	public void callNotPlaced() {
		sip(false);
		ActivityController<CallWaitActivity> a = call();
		assertEquals(app.getString(R.string.call_service_null), state(a));
		end(a);
		sip(true);
		a = call();
		// Event code 205 with result 0 keeps the calling text, while a non-zero result (101) turns
		// it into call_exception.
		sipEvent(205, 0);
		assertEquals(app.getString(R.string.callwait_calling), state(a));
		sipEvent(205, 101);
		assertEquals(app.getString(R.string.call_exception), state(a));
		end(a);
		// a second call while one is up: the agent's own error code
		a = call();
		// b is opened while a is still up, and b is ended before a.
		ActivityController<CallWaitActivity> b = call();
		assertEquals(app.getString(R.string.call_so_exception), state(b));
		end(b);
		end(a);
	}

	@Test
	public void durationBuckets() {
		Host.CallLogProvider log = Host.callLog();
		sip(true);
		// seconds from answer to end (-1: never answered), the logged duration, the bucket
		int[][] cases = { { -1, 0, 1 }, { 60, 59, 1 }, { 61, 60, 5 }, { 301, 300, 10 }, { 601, 600, 20 }, { 1201, 1200, 0 } };
		for (int i = 0; i < cases.length; i++) {
			int[] c = cases[i];
			// moneyPojo is set non-null each round so the final check can see whether this call
			// cleared it.
			OtherConfApp.moneyPojo = new MoneyPojo();
			ActivityController<CallWaitActivity> a = call();
			if (c[0] >= 0) {
				sytsua.farEnd(sytsua.STATE_CONFIRMED, 200);
				// Advances the main looper's clock by the talk time between the answer and the
				// end.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(c[0]));
			}
			sytsua.farEnd(sytsua.STATE_DISCONNECTED, 200);
			List<String> events = MobclickAgent.getEvents();
			assertEquals("event decall5 200(" + c[2] + ")", events.get(events.size() - 1));
			end(a);
			// Each call adds one row to log.rows, so after case i there are i + 1; the copy is
			// final for the lambda.
			int rows = i + 1;
			assertTrue(Host.waitFor(() -> log.rows.size() == rows));
			assertEquals(c[1], ((Number) log.rows.get(i).get(CallLog.Calls.DURATION)).intValue());
			// a call with talk time makes the balance be fetched again
			assertEquals(c[1] > 0, OtherConfApp.moneyPojo == null);
		}
	}

	@Test
	public void directOrCallback() {
		sip(true);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		// The default active network is kept as the mobile case, and Wi-Fi is built connected.
		NetworkInfo mobile = cm.getActiveNetworkInfo();
		// open-direct, network, mobile-data switch, Wi-Fi switch -> direct SIP call
		Object[][] cases = { { true, mobile, true, false, true }, { false, mobile, true, true, false }, { true, mobile, false, true, false },
				{ true, wifi, false, true, true }, { false, wifi, true, true, false }, { true, wifi, true, false, false } };
		for (Object[] c : cases) {
			OtherConfApp.saveOpenDirect(app, (Boolean) c[0]);
			shadowOf(cm).setActiveNetworkInfo((NetworkInfo) c[1]);
			OtherConfApp.saveIsDirect34G(app, (Boolean) c[2]);
			OtherConfApp.saveWifiToggleStates(app, (Boolean) c[3]);
			ActivityController<CallWaitActivity> a = call();
			boolean direct = (Boolean) c[4];
			// A number handed to sytsua means a SIP call was dialled; null means the UA was not
			// asked to dial.
			assertEquals(direct, sytsua.getCallNumber() != null);
			if (direct)
				assertEquals(app.getString(R.string.callwait_calling), state(a));
			// Each case hangs up so the next one does not start as a second call.
			a.get().findViewById(R.id.tv_call_hangup).performClick();
			end(a);
		}
	}

	@Test
	public void meetingRecords() {
		ConfrenceLogManager m = ConfrenceLogManager.getInstance();
		List<Integer> events = new ArrayList<Integer>();
		// Records the code of every event the manager publishes to this subscriber.
		Subscriber<BaseEvent> s = e -> events.add(e.eventCode);
		m.subscriber(s);
		try {
			for (String p : new String[] { "1", "2", "3" })
				m.insert(meet(p));
			// Insert hands out ids 1, 2, 3 in order, and the list reads newest first.
			assertEquals("3,2,1", ids(m.getConfrenceLog()));
			m.delById(2);
			assertEquals("3,1", ids(m.getConfrenceLog()));
			// ids go on from the highest one kept
			m.insert(meet("4"));
			assertEquals("4,3,1", ids(m.getConfrenceLog()));
			assertEquals("4", m.getConfrenceLog().get(0).phones);
			// dropped from memory, loaded again from storage
			m.destory();
			// destory empties the in-memory list, so only storage still holds the records.
			assertTrue(m.getConfrenceLog().isEmpty());
			m.init();
			// init reloads in the background and publishes 200 when done.
			assertTrue(Host.waitFor(() -> events.contains(200)));
			assertEquals("4,3,1", ids(m.getConfrenceLog()));
			// The four inserts each published 201, and delById and destory published nothing to
			// this subscriber.
			assertEquals("[201, 201, 201, 201, 201, 200]", events.toString());
		} finally {
			// Unsubscribes even on failure so this list stops collecting for later tests.
			m.unsubscriber(s);
		}
	}

	static Confrence meet(String phones) {
		// The id is left unset; insert gives it one.
		Confrence c = new Confrence();
		c.date = System.currentTimeMillis();
		c.phones = phones;
		return c;
	}

	private static String ids(List<Confrence> list) {
		StringBuilder sb = new StringBuilder();
		// Ids are joined with commas in list order, and an empty list gives "".
		for (Confrence c : list)
			sb.append(sb.length() == 0 ? "" : ",").append(c.id);
		return sb.toString();
	}
}
