/*
 * Drives the main tab screen, the dial pad, the call log and the contacts screens under
 * Robolectric. Every activity made by build() is kept in built so the @After method can tear it
 * down. Contact and call-log data are put into Host providers before the managers' init, and the
 * tests poll with Host.waitFor because the managers load in the background. idle() advances the
 * main looper so animations and delayed posts finish before views are checked, and row() renders
 * list rows straight from the adapter. link() makes the deep-link intent from which
 * MainTabActivity takes the screen to open.
 */
package com.jalderix.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalderix.mobile.activity.CallWaitActivity;
import com.jalderix.mobile.activity.CalllogDetailActivity;
import com.jalderix.mobile.activity.ContactDetailActivity;
import com.jalderix.mobile.activity.ContactFragment;
import com.jalderix.mobile.activity.FlowActivity;
import com.jalderix.mobile.activity.MainTabActivity;
import com.jalderix.mobile.activity.WebViewActivity;
import com.jalderix.mobile.app.CallLogManager;
import com.jalderix.mobile.app.ContactManager;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.data.ContactInfo;
import com.jalderix.yic.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main tabs, dial pad, call log and contacts. */
@RunWith(HostedRunner.class)
public class DialJobsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Every activity controller made in a test, whether through build() or directly, so destroy()
	 * can end them all.
	 */
	private final List<ActivityController<?>> built = new ArrayList<>();

	@After
	public void destroy() {
		// their subscriptions to the app-wide events end with them
		for (ActivityController<?> c : built)
			c.pause().stop().destroy();
	}

	@Test
	public void mainTabs() {
		Host.loggedIn(ctx, "123456");
		// The cached update and referral info are cleared so the wait below sees them fetched
		// again at start-up.
		OtherConfApp.newVersion = null;
		OtherConfApp.rcmdPojo = null;
		// The link's classname picks WebViewActivity, and its video value is passed on as the url
		// extra.
		MainTabActivity a = tabs(link("WebViewActivity&video=http://127.0.0.1/v.mp4"));
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1/v.mp4", web.getStringExtra("url"));
		// start-up: conf saved, referral info, ads, the update offered with the new-item dot
		assertTrue(Host.waitFor(() -> OtherConfApp.rcmdPojo != null && OtherConfApp.newVersion != null
				&& OtherConfApp.getADS(a).contains("001") && "4000000000".equals(OtherConfApp.getServicePhone(a))));
		// The update fetched at start-up shows the new-item dot and a dialog; dismissing the
		// dialog keeps it out of the tab clicks below.
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_more_new).getVisibility());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		// buttons and frags share an index, so frags[i] is the fragment that buttons[i] shows.
		int[] buttons = { R.id.tv_dial, R.id.tv_contact, R.id.tv_recmd, R.id.tv_account };
		String[] frags = { "DialFragment", "ContactFragment", "RecommendFragment", "AccountFragment" };
		// Tabs are visited from last to first, so the loop ends on the dial tab and each step
		// checks that only the clicked button is selected.
		for (int i = 3; i >= 0; i--) {
			a.findViewById(buttons[i]).performClick();
			idle(300);
			assertEquals(frags[i], a.getFragmentManager().findFragmentById(R.id.realtabcontent).getClass().getSimpleName());
			for (int b = 0; b < 4; b++)
				assertEquals(b == i, a.findViewById(buttons[b]).isSelected());
		}
		View pad = a.findViewById(R.id.dialpad);
		// A click on the dial tab while it is already shown toggles the pad, first hiding it and
		// then showing it; 500 ms lets the animation finish.
		a.findViewById(R.id.tv_dial).performClick();
		idle(500);
		assertEquals(View.GONE, pad.getVisibility());
		a.findViewById(R.id.tv_dial).performClick();
		idle(500);
		assertEquals(View.VISIBLE, pad.getVisibility());

		// A link sent to the running screen can switch its tab as well as start a screen.
		built.get(0).newIntent(link("ContactFragment"));
		idle(300);
		assertTrue(a.getFragmentManager().findFragmentById(R.id.realtabcontent) instanceof ContactFragment);
		// a link opens a listed screen by name, and no other
		built.get(0).newIntent(link("FlowActivity"));
		assertEquals(FlowActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// SignActivity is not among the screens a link may open, so nothing starts.
		built.get(0).newIntent(link("SignActivity"));
		assertNull(shadowOf(a).getNextStartedActivity());
		// The first back press only shows exit_tip, and a second press with an event time 1000 ms
		// later moves the task to the back.
		long t = SystemClock.uptimeMillis();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		assertEquals(a.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(a).isTaskMovedToBack());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(t, t + 1000, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		assertTrue(shadowOf(a).isTaskMovedToBack());

		// every tab visited, then the phone turned sideways and back twice: the tabs start anew and still work
		ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class).setup();
		built.add(c);
		for (int i = 3; i >= 0; i--) {
			c.get().findViewById(buttons[i]).performClick();
			idle(300);
		}
		for (String turn : new String[] { "+land", "+port", "+land", "+port" }) {
			// Changing the qualifiers and then sending configurationChange recreates the activity.
			RuntimeEnvironment.setQualifiers(turn);
			c.configurationChange(ctx.getResources().getConfiguration()).visible();
			idle(300);
		}
		// After the turns, c.get() returns the recreated activity, not the one clicked before.
		Activity again = c.get();
		// The recreated screen starts on the dial tab, whichever tab was last chosen.
		assertTrue(again.findViewById(R.id.tv_dial).isSelected());
		for (int i = 3; i >= 0; i--) {
			again.findViewById(buttons[i]).performClick();
			idle(300);
			assertEquals(frags[i], again.getFragmentManager().findFragmentById(R.id.realtabcontent).getClass().getSimpleName());
			assertTrue(again.findViewById(buttons[i]).isSelected());
		}
		again.findViewById(R.id.tv_dial).performClick();
		idle(500);
		assertEquals(View.GONE, again.findViewById(R.id.dialpad).getVisibility());
		again.findViewById(R.id.tv_dial).performClick();
		idle(500);
		assertEquals(View.VISIBLE, again.findViewById(R.id.dialpad).getVisibility());
	}

	@Test
	public void dialPad() {
		// One inner ad in slot "001", whose url the banner opens when tapped.
		OtherConfApp.saveADS(ctx, "{\"001\":[{\"ad_type\":\"inner\",\"url\":\"http://127.0.0.1/page/ad1\",\"img\":\"\"}]}");
		contacts("张三", "13900000004");
		MainTabActivity a = tabs(null);
		View banner = a.findViewById(R.id.ad_dailpad);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// The banner is driven by raw touch events, hence a tap rather than performClick.
		tap(banner);
		assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("url").endsWith("/page/ad1"));

		TextView number = a.findViewById(R.id.et_call_num);
		ListView filter = a.findViewById(R.id.lv_filter);
		press(a, "97");
		assertEquals(View.VISIBLE, filter.getVisibility());
		assertEquals(1, filter.getAdapter().getCount());
		TextView name = row(filter, 0).findViewById(R.id.tv_filter_name);
		Spanned s = (Spanned) name.getText();
		ForegroundColorSpan[] hl = s.getSpans(0, s.length(), ForegroundColorSpan.class);
		// The first highlight span covers the whole name 张三.
		assertEquals("张三", s.subSequence(s.getSpanStart(hl[0]), s.getSpanEnd(hl[0])).toString());
		// A long press on delete clears the number, and the call log list shows again.
		a.findViewById(R.id.ll_dial_del).performLongClick();
		idle(0);
		assertEquals("", number.getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.lv_calllog).getVisibility());

		press(a, "07551234");
		// The typed number is shown grouped 3-4 with spaces, and delete removes the last digit.
		assertEquals("075 5123 4", number.getText().toString());
		a.findViewById(R.id.ll_dial_del).performClick();
		assertEquals("075 5123", number.getText().toString());
		TextView area = a.findViewById(R.id.tv_area_dial);
		// The area is looked up after typing, so the test polls for it.
		assertTrue(Host.waitFor(() -> area.isShown() && "广东 深圳".equals(area.getText().toString())));
		a.findViewById(R.id.iv_addcontact).performClick();
		// The new contact gets the digits without the display spaces.
		assertEquals("0755123", shadowOf(a).getNextStartedActivity().getStringExtra(ContactsContract.Intents.Insert.PHONE));

		View pad = a.findViewById(R.id.dialpad);
		// The pad's hide button lives in the app's latest popup window, not in the activity.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.iv_dial_gone).performClick();
		idle(500);
		assertEquals(View.GONE, pad.getVisibility());
		a.findViewById(R.id.tv_dial).performClick();
		idle(500);
		assertEquals(View.VISIBLE, pad.getVisibility());
		// with a number typed, the call popup comes back with the pad
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void callLog() {
		Host.CallLogProvider log = Host.callLog();
		long now = System.currentTimeMillis();
		// The first two rows are the same number in two formats and merge into one entry of two
		// records; the third stays apart, so two entries result.
		log.add("13800220001", "王五", now - 60000, 30, CallLog.Calls.OUTGOING_TYPE);
		log.add("+86 138-0022-0001", null, now - 1000, 0, CallLog.Calls.MISSED_TYPE);
		log.add("075512345678", null, now - 120000, 12, CallLog.Calls.INCOMING_TYPE);
		CallLogManager.getInstance().init();
		assertTrue(Host.waitFor(() -> CallLogManager.getInstance().getCallLogData().size() == 2
				&& CallLogManager.getInstance().getCallLogData().get(0).getRecordCount() == 2));
		MainTabActivity a = tabs(null);
		ListView lv = a.findViewById(R.id.lv_calllog);
		assertEquals(2, lv.getAdapter().getCount());
		// The area is filled in after the row is drawn, so the test polls for it.
		assertTrue(Host.waitFor(() -> "天津 天津".equals(text(row(lv, 0), R.id.tv_call_area))));
		// The merged entry shows the name from its one row that has one, and the count "(2)".
		assertEquals("王五", text(row(lv, 0), R.id.tv_call_name));
		assertEquals("(2)", text(row(lv, 0), R.id.tv_call_count));
		// A number with no name shows the number itself as the name.
		assertEquals("075512345678", text(row(lv, 1), R.id.tv_call_name));
		assertEquals("广东 深圳", text(row(lv, 1), R.id.tv_call_area));

		lv.performItemClick(row(lv, 0), 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(CalllogDetailActivity.class.getName(), detail.getComponent().getClassName());
		Activity d = build(CalllogDetailActivity.class, detail);
		assertEquals("王五", text(d.getWindow().getDecorView(), R.id.tv_name));
		assertEquals(2, ((ListView) d.findViewById(R.id.lv_records)).getAdapter().getCount());
		d.findViewById(R.id.tv_call).performClick();
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(CallWaitActivity.class.getName(), call.getComponent().getClassName());
		// The call uses the merged entry's bare 11-digit number.
		assertEquals("13800220001", call.getStringExtra("phone"));

		// the swipe menu's delete button of the first row
		ViewGroup menu = (ViewGroup) ((ViewGroup) row(lv, 0)).getChildAt(1);
		menu.getChildAt(0).performClick();
		// The adapter drops the row at once, while the manager and the provider catch up later.
		assertEquals(1, lv.getAdapter().getCount());
		assertTrue(Host.waitFor(() -> CallLogManager.getInstance().getCallLogData().size() == 1
				&& log.query(CallLog.Calls.CONTENT_URI, new String[] { "number" }, null, null, null).getCount() == 1));
		assertEquals("075512345678", text(row(lv, 0), R.id.tv_call_name));
	}

	@Test
	public void contacts() {
		contacts("张三", "13900000004", "Alice", "13900000001", "赵六", "13900000005", "110报警", "1100000",
				"王五", "13900000003", "李四", "13900000002");
		MainTabActivity a = tabs(null);
		a.findViewById(R.id.tv_contact).performClick();
		idle(300);
		ListView lv = a.findViewById(R.id.lv_contact);
		// Latin and Chinese names share one letter order, and a name starting with a digit goes
		// last under "#".
		String[] names = { "Alice", "李四", "王五", "张三", "赵六", "110报警" };
		// null means the letter header is hidden because the row before it has the same letter,
		// here Z.
		String[] letters = { "A", "L", "W", "Z", null, "#" };
		assertEquals(names.length, lv.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			View r = row(lv, i);
			assertEquals(names[i], text(r, R.id.tv_contact_name));
			TextView letter = r.findViewById(R.id.tv_letter);
			assertEquals(letters[i] != null, letter.getVisibility() == View.VISIBLE);
			if (letters[i] != null)
				assertEquals(letters[i], letter.getText().toString());
		}
		View ruler = a.findViewById(R.id.alpha);
		// The middle of slot 26 of 28 equal slots along the ruler, which it maps to Z.
		float y = ruler.getHeight() * 26.5f / 28;
		ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		TextView hint = a.findViewById(R.id.tv_alpha);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals("Z", hint.getText().toString());
		ruler.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, y, 0));
		// The letter hint is hidden some time after the finger lifts; 600 ms covers it.
		idle(600);
		assertEquals(View.GONE, hint.getVisibility());

		((TextView) a.findViewById(R.id.et_search)).setText("ls");
		idle(0);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("13900000002", text(row(lv, 0), R.id.tv_contact_phone));
		lv.performItemClick(row(lv, 0), 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
		Activity d = build(ContactDetailActivity.class, detail);
		assertEquals("李四", text(d.getWindow().getDecorView(), R.id.tv_name));
		ListView phones = d.findViewById(R.id.lv_phones);
		phones.performItemClick(row(phones, 0), 0, 0);
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(CallWaitActivity.class.getName(), call.getComponent().getClassName());
		// The contact is passed under the key "conatct", spelled as the screen reads it.
		assertEquals("13900000002", ((ContactInfo) call.getSerializableExtra("conatct")).displayPhone);
		// Clearing the search brings back the full list.
		a.findViewById(R.id.bt_search_del).performClick();
		idle(0);
		assertEquals(names.length, lv.getAdapter().getCount());
	}

	/** Stands the phone's contacts in (name, numbers pairs; "a,b" gives two numbers) and loads them. */
	static void contacts(String... nameNumber) {
		Host.ContactsProvider p = Host.contacts();
		// Arguments are taken in pairs, so an odd count throws; a comma in the number part gives
		// the contact several numbers.
		for (int i = 0; i < nameNumber.length; i += 2)
			p.add(nameNumber[i], nameNumber[i + 1].split(","));
		ContactManager.getInstance().init();
		// these very contacts, each with its number (an earlier test's list may still be there)
		assertTrue(Host.waitFor(() -> {
			List<String> names = new ArrayList<>();
			// Iterates over a copy because the manager's list is still being loaded in the
			// background.
			for (ContactInfo c : new ArrayList<>(ContactManager.getInstance().getSortedContactList()))
				if (!c.phones.isEmpty())
					names.add(c.displayName);
			for (int i = 0; i < nameNumber.length; i += 2)
				if (!names.remove(nameNumber[i]))
					return false;
			return names.isEmpty();
		}));
	}

	private Intent link(String classname) {
		// The classname query parameter names the screen to open, and setClass points the intent
		// at MainTabActivity whatever the URI.
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("deyxzqcallyic://x/data/skip?classname=" + classname));
		return it.setClass(ctx, MainTabActivity.class);
	}

	private MainTabActivity tabs(Intent it) {
		// A null intent gives a plain launch with no link.
		MainTabActivity a = build(MainTabActivity.class, it == null ? new Intent(ctx, MainTabActivity.class) : it);
		idle(300);
		return a;
	}

	private <T extends Activity> T build(Class<T> c, Intent it) {
		// setup() runs create, start and resume; the controller is recorded so destroy() tears it
		// down.
		ActivityController<T> controller = Robolectric.buildActivity(c, it).setup();
		built.add(controller);
		return controller.get();
	}

	static void press(Activity a, String digits) {
		// Indexed by digit, so keys[c - '0'] is the button for that digit; a non-digit character
		// falls outside the array.
		int[] keys = { R.id.ll_dial_0, R.id.ll_dial_1, R.id.ll_dial_2, R.id.ll_dial_3, R.id.ll_dial_4,
				R.id.ll_dial_5, R.id.ll_dial_6, R.id.ll_dial_7, R.id.ll_dial_8, R.id.ll_dial_9 };
		for (char c : digits.toCharArray()) {
			a.findViewById(keys[c - '0']).performClick();
			idle(0);
		}
	}

	static void tap(View v) {
		// A down at 0 ms and an up at 50 ms at the same point, for views that react to raw touches
		// rather than clicks.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	static View row(ListView lv, int i) {
		// A null convertView makes the adapter inflate a fresh row from its current data, apart
		// from what is on screen.
		return lv.getAdapter().getView(i, null, lv);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void idle(long ms) {
		// Runs the main-looper tasks due within ms from now; idle(0) runs only those already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
