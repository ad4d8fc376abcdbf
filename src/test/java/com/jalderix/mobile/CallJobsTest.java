/*
 * Robolectric tests for dialling and conferences. They drive the dial pad, call-wait and meeting
 * screens, push far-end SIP states through sytsua.farEnd, and check screen texts, the call and
 * conference logs, and what the backend reached through Host reports. Timing comes from idling the
 * main looper. httpDone waits on the app's HTTP executor, so a request's result is known before
 * the test asserts.
 */
package com.jalderix.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.jalderix.mobile.activity.CallWaitActivity;
import com.jalderix.mobile.activity.MainTabActivity;
import com.jalderix.mobile.activity.MeetDetialActivity;
import com.jalderix.mobile.activity.MeettingActivity;
import com.jalderix.mobile.app.CallLogManager;
import com.jalderix.mobile.app.ConfrenceLogManager;
import com.jalderix.mobile.app.ContactManager;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.data.CallLogData;
import com.jalderix.mobile.data.ContactInfo;
import com.jalderix.mobile.protocol.BasePostEntityProvider;
import com.jalderix.mobile.service.AutoAnswerIntentService;
import com.jalderix.mobile.util.Encrypt;
import com.jalderix.yic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.sytsip.sytsua.sytsua;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Placing a call and meetings. */
@RunWith(HostedRunner.class)
public class CallJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Indexed by digit: for '7', d - '0' is 7 and selects R.id.ll_dial_7.
	 */
	private static final int[] KEYS = { R.id.ll_dial_0, R.id.ll_dial_1, R.id.ll_dial_2, R.id.ll_dial_3, R.id.ll_dial_4,
			R.id.ll_dial_5, R.id.ll_dial_6, R.id.ll_dial_7, R.id.ll_dial_8, R.id.ll_dial_9 };

	@Test
	public void placeCall() throws Exception {
		Host.callLog();
		CallLogManager.getInstance().init();
		Host.loggedIn(app, "pwd123");
		// With this flag on, the call goes out over SIP, as the number checked in sytsua below
		// shows.
		OtherConfApp.saveIsDirect34G(app, true);
		ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class).setup();
		Activity main = tabs.get();
		// the start-up conf brings the SIP server, open-direct and the end-of-call texts
		assertTrue(Host.waitFor(() -> !OtherConfApp.getDialMsg(app).isEmpty()));

		String number = Host.newPhone();
		for (char d : number.toCharArray())
			main.findViewById(KEYS[d - '0']).performClick();
		// The dial button lives in a popup window, not in the activity's view tree.
		popupView(R.id.iv_dialout).performClick();
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(CallWaitActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(number, it.getStringExtra("phone"));

		// direct SIP call: ringing, answered with the timer, ended by the far end with a configured text
		ActivityController<CallWaitActivity> direct = Robolectric.buildActivity(CallWaitActivity.class, it).setup();
		// The SIP number is the dialled one with 8 in front: 13900000001 becomes 813900000001.
		assertEquals("8" + number, sytsua.getCallNumber());
		// farEnd feeds a call state and a SIP status code into the call screen as if the far end
		// had sent them.
		sytsua.farEnd(sytsua.STATE_RINGING, 180);
		assertEquals(app.getString(R.string.call_ring), state(direct));
		sytsua.farEnd(sytsua.STATE_CONFIRMED, 200);
		assertEquals(app.getString(R.string.call_success), state(direct));
		assertEquals(View.VISIBLE, direct.get().findViewById(R.id.chronometer).getVisibility());
		// 30 s of looper time pass between answer and hangup; the record checked below holds 29
		// for this call.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		sytsua.farEnd(sytsua.STATE_DISCONNECTED, 486);
		// The far end's 486 is shown with this text.
		assertEquals("对方正忙，请稍后再拨", state(direct));
		// the end animation closes the screen; the call is logged as it goes
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(direct.get().isFinishing());
		// The controller is taken through pause, stop and destroy before the log is read.
		direct.pause().stop().destroy();
		assertTrue(Host.waitFor(() -> !CallLogManager.getInstance().getCallLogData().isEmpty()));
		CallLogData logged = CallLogManager.getInstance().getCallLogData().get(0);
		assertEquals(number, logged.getPhone());
		assertEquals(29, logged.getRecords().get(0).duration);
		assertEquals(2, logged.getRecords().get(0).type);

		// changing line drops the answered SIP call, which is logged, for the callback call: dial, then the user hangs up
		ActivityController<CallWaitActivity> back = Robolectric.buildActivity(CallWaitActivity.class, it).setup();
		// The same intent starts a second call screen, whose SIP call is confirmed and runs for 10
		// s before the line change.
		sytsua.farEnd(sytsua.STATE_CONFIRMED, 200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		back.get().findViewById(R.id.tv_call_line).performClick();
		assertTrue(Host.waitFor(() -> app.getString(R.string.callwait_answer).equals(state(back))));
		assertTrue(Host.waitFor(() -> CallLogManager.getInstance().getCallLogData().get(0).getRecords().size() == 2));
		// 10 s of talk time gives a record with duration 9, just as 30 s gave 29 above.
		assertTrue(CallLogManager.getInstance().getCallLogData().get(0).getRecords().stream().anyMatch(r -> r.duration == 9));
		// The line change leaves no SIP call up.
		assertNull(sytsua.getCallNumber());
		// The private callid is read by reflection so the test can ask the backend about this
		// call.
		Field callid = CallWaitActivity.class.getDeclaredField("callid");
		callid.setAccessible(true);
		String id = (String) callid.get(back.get());
		// Waits for pending requests and notes the count, so the next wait can target the hangup
		// request alone.
		long sent = httpDone(0);
		back.get().findViewById(R.id.tv_call_hangup).performClick();
		assertTrue(back.get().isFinishing());
		// Blocks until one more request has finished and its main-thread callback has run.
		httpDone(sent + 1);
		// the server took the hangup: no refusal shown and the call is gone
		assertNull(ShadowToast.getTextOfLatestToast());
		// Asking the backend to hang up the same call again is answered with code 7.
		assertTrue(Host.post("hangup", "callid", id).contains("\"code\":7"));
		back.destroy();

		// auto-answer: the callback ring closes the screen and starts the answering service
		OtherConfApp.saveIsDirect34G(app, false);
		OtherConfApp.saveIsAutonRing(app, true);
		ActivityController<CallWaitActivity> ring = Robolectric.buildActivity(CallWaitActivity.class, it).setup();
		assertTrue(Host.waitFor(() -> app.getString(R.string.callwait_answer).equals(state(ring))));
		// Empties the recorded started services, so the check below reads only the one the ring
		// starts.
		while (shadowOf(app).getNextStartedService() != null)
			;
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "02088888888"));
		// Idling the main looper delivers the broadcast to the app's receiver.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ring.get().isFinishing());
		assertEquals(AutoAnswerIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		ring.destroy();
		tabs.destroy();
	}

	@Test
	public void meetings() {
		// Fake device contacts are loaded through ContactManager, and the test waits until the
		// second one can be found by phone.
		Host.ContactsProvider contacts = Host.contacts();
		contacts.add("张三", "13800000001");
		contacts.add("李四", "13800000002");
		ContactManager.getInstance().init();
		assertTrue(Host.waitFor(() -> ContactManager.getInstance().getContactByPhone("13800000002") != null));
		String phone = Host.loggedIn(app, "pwd123");
		// The conference query sends the MD5 of the stored password.
		String pwd = Encrypt.getMD5Str(UserConfApp.getPwd(app));

		ActivityController<MeettingActivity> meet = Robolectric.buildActivity(MeettingActivity.class).setup();
		ListView lv = meet.get().findViewById(R.id.lv_contact);
		lv.performItemClick(null, 0, 0);
		lv.performItemClick(null, 1, 1);
		// callee is the two selected display phones joined by a comma, in list order.
		String callee = ((ContactInfo) lv.getAdapter().getItem(0)).displayPhone + "," + ((ContactInfo) lv.getAdapter().getItem(1)).displayPhone;
		assertEquals(app.getString(R.string.meet_members, 2), text(meet.get(), R.id.tv_members));
		meet.get().findViewById(R.id.bt_meet).performClick();
		assertTrue(Host.waitFor(() -> app.getString(R.string.meet_end).equals(text(meet.get(), R.id.bt_meet))));
		String list = Host.post("conference", "uid", phone, "pwd", pwd, "event", "list");
		// The response is passed as the failure message, so a mismatch shows what the server
		// listed.
		assertTrue(list, list.contains("\"callee\":\"" + callee + "\"") && list.contains("\"active\":true"));
		meet.get().findViewById(R.id.bt_meet).performClick();
		assertTrue(Host.waitFor(() -> app.getString(R.string.meet_start).equals(text(meet.get(), R.id.bt_meet))));
		assertTrue(Host.post("conference", "uid", phone, "pwd", pwd, "event", "list").contains("\"active\":false"));
		// the search leaves no contact under Z, so the ruler's Z jumps nowhere
		((TextView) meet.get().findViewById(R.id.et_search)).setText("ls");
		View ruler = meet.get().findViewById(R.id.alpha);
		// y = height × 26.5 / 28 hits the middle of the 27th of 28 equal bands; at a height of 560
		// that is 530, inside the band from 520 to 540.
		ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, ruler.getHeight() * 26.5f / 28, 0));
		assertEquals(View.GONE, meet.get().findViewById(R.id.tv_alpha).getVisibility());
		meet.destroy();

		// the record in the dial tab's meeting list, its detail screen, then deleting it
		ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class).setup();
		tabs.get().findViewById(R.id.tv_meet).performClick();
		ListView records = tabs.get().findViewById(R.id.lv_meetrecord);
		// Polls until the list is shown with exactly the one conference held above.
		assertTrue(Host.waitFor(() -> records.getVisibility() == View.VISIBLE && records.getAdapter().getCount() == 1));
		View row = records.getAdapter().getView(0, null, records);
		assertEquals("李四,张三", text(row, R.id.tv_meet_phones));
		row.findViewById(R.id.iv_detail).performClick();
		// The detail click only records a start, so the detail screen is built from that intent.
		Intent detail = shadowOf(tabs.get()).getNextStartedActivity();
		Activity shown = Robolectric.buildActivity(MeetDetialActivity.class, detail).setup().get();
		ListView members = shown.findViewById(R.id.lv_members);
		assertEquals(2, members.getAdapter().getCount());
		assertEquals("李四", ((Map<?, ?>) members.getAdapter().getItem(0)).get("name"));
		// Deleting through the same row view empties the conference log and swaps the list for the
		// empty-state view.
		row.findViewById(R.id.iv_del).performClick();
		assertTrue(ConfrenceLogManager.getInstance().getConfrenceLog().isEmpty());
		assertEquals(View.VISIBLE, tabs.get().findViewById(R.id.ll_no_meetrecord).getVisibility());
		assertEquals(View.GONE, records.getVisibility());
		// a row whose delete view a long press revealed, recycled for another record, hides it
		ConfrenceLogManager.getInstance().insert(CallRulesTest.meet("13800000001"));
		ConfrenceLogManager.getInstance().insert(CallRulesTest.meet("13800000002"));
		assertEquals(2, records.getAdapter().getCount());
		row = records.getAdapter().getView(0, null, records);
		row.findViewById(R.id.item_meetrc).performLongClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_del).getVisibility());
		// Passing row as convertView makes the adapter reuse it for record 1, which must reset
		// iv_del.
		records.getAdapter().getView(1, row, records);
		assertEquals(View.GONE, row.findViewById(R.id.iv_del).getVisibility());
		tabs.destroy();
	}

	static String state(ActivityController<CallWaitActivity> c) {
		return text(c.get(), R.id.tv_call_state);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A view of a shown popup window (the dial pad's call bar). */
	static View popupView(int id) {
		// The search starts from the last root, the most recently added window, so the topmost
		// popup wins.
		List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = roots.size() - 1; i >= 0; i--)
			if (roots.get(i).findViewById(id) != null)
				return roots.get(i).findViewById(id);
		throw new AssertionError("no popup shows " + id);
	}

	/** Waits until the app's HTTP worker has answered at least `done` requests and runs none; returns how many. */
	static long httpDone(long done) throws Exception {
		// sExecutor is a private static field, so it is read by reflection with a null instance.
		Field f = BasePostEntityProvider.class.getDeclaredField("sExecutor");
		f.setAccessible(true);
		ThreadPoolExecutor ex = (ThreadPoolExecutor) f.get(null);
		// Idle means at least done requests completed, none running, and the completed count equal
		// to the submitted count, so nothing is still queued.
		assertTrue(Host.waitFor(() -> ex.getCompletedTaskCount() >= done && ex.getActiveCount() == 0
				&& ex.getCompletedTaskCount() == ex.getTaskCount()));
		// Runs the callbacks the finished requests posted to the main thread, before the test
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return ex.getCompletedTaskCount();
	}
}
