/*
 * Exercises four pieces of dial-side behaviour against contacts and call-log rows seeded through
 * the Host providers: dialling from MainTabActivity's pad, contact search and sorting in
 * ContactManager, call-log grouping and deletion in CallLogManager, and area lookup in
 * LocatHelper. Dial outcomes are read from two places: the latest toast for refusals and the next
 * started activity for accepted calls. The helpers call and refused share dialOut, and each resets
 * ShadowToast first so a toast from the previous dial cannot satisfy the check. Asynchronous
 * results, such as the call-log reload and area lookups, are awaited with Host.waitFor.
 */
package com.jalderix.mobile;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.CallLog;

import com.jalderix.mobile.activity.CallWaitActivity;
import com.jalderix.mobile.activity.MainTabActivity;
import com.jalderix.mobile.app.CallLogManager;
import com.jalderix.mobile.app.ContactManager;
import com.jalderix.mobile.app.LocatHelper;
import com.jalderix.mobile.data.CallLogData;
import com.jalderix.mobile.data.ContactInfo;
import com.jalderix.mobile.data.LocatEvent;
import com.quabevia.framework.notification.Subscriber;
import com.jalderix.yic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.jalderix.mobile.DialJobsTest.contacts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the dial pad, call log and contacts rest on. */
@RunWith(HostedRunner.class)
public class DialRulesTest {
	/**
	 * The Robolectric application, used only to resolve the expected toast strings from resources.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void callChecks() {
		// Seeded before the activity is built, so the contact already exists when the last dials
		// of this test type its number.
		contacts("钱七", "13900000007");
		// setup() runs the activity through create, start and resume, so the dial pad is live
		// before the first dialOut.
		ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class).setup();
		MainTabActivity a = c.get();
		try {
			// Three refusals, each with its own message: a six-digit string, an eleven-digit
			// number beginning 12, and a number beginning 00.
			assertEquals(ctx.getString(R.string.short_num), refused(a, "123456"));
			assertEquals(ctx.getString(R.string.tip_errormobile), refused(a, "12345678901"));
			assertEquals(ctx.getString(R.string.tip_errorphone), refused(a, "00123456789"));
			// A five-digit number, a landline with its area code and a bare eight-digit local
			// number are all accepted and passed on unchanged in the "phone" extra.
			assertEquals("10089", call(a, "10089").getStringExtra("phone"));
			assertEquals("075512345678", call(a, "075512345678").getStringExtra("phone"));
			assertEquals("88888888", call(a, "88888888").getStringExtra("phone"));
			// the one contact whose number was typed goes along instead of the bare number
			Intent it = call(a, "13900000007");
			assertNull(it.getStringExtra("phone"));
			assertEquals("钱七", ((ContactInfo) it.getSerializableExtra("conatct")).displayName);
			// Placed last because, once the active network is null, every later dial in this test
			// would be refused with net_error as well.
			shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			assertEquals(ctx.getString(R.string.net_error), refused(a, "13900000007"));
		} finally {
			// Runs in finally so the activity is torn down even when an assertion above fails.
			c.pause().stop().destroy();
		}
	}

	/**
	 * Expects an accepted dial: no toast at all and a start of CallWaitActivity. The intent is
	 * returned so the caller can check its extras.
	 */
	private static Intent call(MainTabActivity a, String digits) {
		ShadowToast.reset();
		dialOut(a, digits);
		assertNull(ShadowToast.getTextOfLatestToast());
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(CallWaitActivity.class.getName(), it.getComponent().getClassName());
		return it;
	}

	/**
	 * Expects a refused dial: no activity started. Returns the toast text, which is null when no
	 * toast appeared and then fails the caller's assertEquals.
	 */
	private static String refused(MainTabActivity a, String digits) {
		ShadowToast.reset();
		dialOut(a, digits);
		assertNull(shadowOf(a).getNextStartedActivity());
		return ShadowToast.getTextOfLatestToast();
	}

	private static void dialOut(MainTabActivity a, String digits) {
		// The long press on the delete key comes before typing, so each dial is made from the
		// digits passed here rather than from digits a previous dial left on the pad.
		a.findViewById(R.id.ll_dial_del).performLongClick();
		DialJobsTest.press(a, digits);
		// The dial-out button lives in the latest popup window, not in the activity's view tree,
		// so it is found through the application shadow.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.iv_dialout).performClick();
	}

	@Test
	public void t9AndKeywordMatching() {
		// The second contact's number argument holds two numbers separated by a comma, so one
		// contact can match on either of them.
		contacts("张三", "13900000004", "李四", "13811112222,13511115555", "Tom Lee", "13700000009");
		ContactManager m = ContactManager.getInstance();
		// Worked T9 example on the keypad letters (9=wxyz, 4=ghi, 2=abc, 6=mno): "97" matches the
		// pinyin initials of both characters, "94264726" spells the full pinyin, and "9426" covers
		// only the first syllable, so searchKey holds just the first character.
		match(m.searchByT9("97"), "张三", ContactInfo.SearchType.SearchByName, "张三");
		match(m.searchByT9("94264726"), "张三", ContactInfo.SearchType.SearchByName, "张三");
		match(m.searchByT9("9426"), "张三", ContactInfo.SearchType.SearchByName, "张");
		match(m.searchByT9("574"), "李四", ContactInfo.SearchType.SearchByName, "李四");
		// A digit query also matches numbers. searchKey is the matched digits, and displayPhone is
		// the number that contains them.
		match(m.searchByT9("1111"), "李四", ContactInfo.SearchType.SearchByPhoneNumber, "1111");
		assertEquals("13811112222", m.searchByT9("1111").get(0).displayPhone);
		// "0000" occurs in two contacts' numbers, so both come back in the order asserted below.
		List<ContactInfo> both = m.searchByT9("0000");
		assertEquals(2, both.size());
		assertEquals("Tom Lee", both.get(0).displayName);
		assertEquals("张三", both.get(1).displayName);
		// A query that matches nothing gives an empty list, and so does a query of blanks.
		assertEquals(0, m.searchByT9("999").size());
		assertEquals(0, m.searchByT9(" ").size());

		// Keyword search accepts pinyin initials, full pinyin in any case, a single Chinese
		// character and a Latin word in lower case. searchKey is the part of the display name that
		// matched, for example "Lee" for "lee".
		match(m.searchByKeyword("zs"), "张三", ContactInfo.SearchType.SearchByName, "张三");
		match(m.searchByKeyword("ZhangSan"), "张三", ContactInfo.SearchType.SearchByName, "张三");
		match(m.searchByKeyword("四"), "李四", ContactInfo.SearchType.SearchByName, "四");
		match(m.searchByKeyword("lee"), "Tom Lee", ContactInfo.SearchType.SearchByName, "Lee");
		match(m.searchByKeyword("2222"), "李四", ContactInfo.SearchType.SearchByPhoneNumber, "2222");
		// one row for a contact with two matching numbers, showing the first
		match(m.searchByKeyword("1111"), "李四", ContactInfo.SearchType.SearchByPhoneNumber, "1111");
		assertEquals(0, m.searchByKeyword("xyz").size());
		assertEquals(0, m.searchByKeyword("  ").size());
	}

	private static void match(List<ContactInfo> found, String name, ContactInfo.SearchType type, String key) {
		assertEquals(1, found.size());
		assertEquals(name, found.get(0).displayName);
		assertEquals(type, found.get(0).searchType);
		assertEquals(key, found.get(0).searchKey);
	}

	@Test
	public void contactSortAndSearch() {
		// The names cover each sort group: Chinese names, a Latin name, and two names that start
		// with neither, a digit and a symbol.
		contacts("张三", "13900000004", "@home", "1000001", "Zoe", "13900000006", "白云", "13900000002",
				"阿明", "13900000001", "123", "1234567");
		ContactManager m = ContactManager.getInstance();
		List<ContactInfo> all = m.getSortedContactList();
		// Chinese and Latin names are ordered together by initial letter, so Zoe follows the
		// Chinese name starting with z. Names that start with a digit or symbol get alpha '#' and
		// come last.
		assertEquals("[阿明, 白云, 张三, Zoe, 123, @home]", names(all));
		assertEquals('#', all.get(5).alpha);
		assertEquals("白云", m.getContactByPhone("13900000002").displayName);
		// The lookup needs the whole number: a ten-digit prefix of a stored number finds nothing.
		assertNull(m.getContactByPhone("1390000000"));
		// starred contacts come first, '#' last, in search results too
		ContactInfo zoe = m.getContactByPhone("13900000006");
		// Changing alpha on the object returned by getContactByPhone is enough to move Zoe to the
		// front of the next search, so the search works on the same instances the manager holds.
		zoe.alpha = '★';
		// Every stored number contains a 1, so all six contacts match, giving the sizes checked
		// below.
		List<ContactInfo> found = m.searchByKeyword("1");
		assertEquals(6, found.size());
		assertEquals("Zoe", found.get(0).displayName);
		assertEquals("[阿明, 白云, 张三]", names(found.subList(1, 4)));
		assertEquals('#', found.get(4).alpha);
		assertEquals('#', found.get(5).alpha);
		assertEquals("[123, @home]", names(found.subList(4, 6)));
	}

	private static String names(List<ContactInfo> l) {
		List<String> n = new ArrayList<>();
		for (ContactInfo i : l)
			n.add(i.displayName);
		return n.toString();
	}

	@Test
	public void callLogGroupingAndDeletion() {
		// Registers a new call-log provider with no rows, so only the five rows below are in it.
		Host.CallLogProvider log = Host.callLog();
		long now = System.currentTimeMillis();
		// The first, third and fourth rows spell the same mobile three ways (plain, +86 with
		// spaces, 0086-). They are expected to fold into one entry. The last row has an empty
		// number and produces no entry, which gives two entries in all.
		log.add("13800220001", null, now - 3000, 20, CallLog.Calls.OUTGOING_TYPE);
		log.add("075512345678", null, now - 2000, 5, CallLog.Calls.INCOMING_TYPE);
		log.add("+86 138 0022 0001", "王五", now - 1000, 0, CallLog.Calls.MISSED_TYPE);
		log.add("0086-13800220001", null, now - 4000, 9, CallLog.Calls.INCOMING_TYPE);
		log.add("", null, now, 0, CallLog.Calls.MISSED_TYPE);
		CallLogManager m = CallLogManager.getInstance();
		// init starts an asynchronous load, so the results are awaited, not read at once.
		m.init();
		// a reload left from an earlier test may have read only some of the rows added above
		assertTrue(Host.waitFor(() -> m.getCallLogData().size() == 2 && m.getCallLogData().get(0).getRecordCount() == 3));
		List<CallLogData> before = m.getCallLogData();
		CallLogData first = before.get(0);
		assertEquals("13800220001", first.getFilterPhone());
		// The group takes its name, date and type from its newest record, which here is the +86
		// row at now - 1000. Its older records follow newest first: now - 3000, then now - 4000.
		assertEquals("王五", first.getName());
		assertEquals(now - 1000, first.getDateTime());
		assertEquals(CallLog.Calls.MISSED_TYPE, first.getType());
		assertEquals(3, first.getRecordCount());
		assertEquals(now - 3000, first.getRecords().get(1).time);
		assertEquals(now - 4000, first.getRecords().get(2).time);
		assertEquals("075512345678", before.get(1).getFilterPhone());

		// Deleting by the filtered number removes all three spellings: 5 rows - 3 = 2 rows left in
		// the provider, namely the landline and the empty-number row.
		m.delByPhone("13800220001");
		assertTrue(Host.waitFor(() -> m.getCallLogData().size() == 1));
		// The list fetched before the delete still holds two entries, because the reload publishes
		// a new list rather than editing the old one.
		assertEquals(2, before.size());
		assertNotSame(before, m.getCallLogData());
		assertEquals("075512345678", m.getCallLogData().get(0).getFilterPhone());
		assertEquals(2, log.query(CallLog.Calls.CONTENT_URI, new String[] { "number" }, null, null, null).getCount());
	}

	@Test
	public void locatPendingThenEvent() {
		List<String> events = new ArrayList<>();
		// Collects the area of every LocatEvent, so the test can wait for a lookup to finish.
		Subscriber<LocatEvent> s = e -> events.add(e.locatArea);
		LocatHelper h = LocatHelper.getInstance();
		h.subscriber(s);
		try {
			// The first lookup for an area code returns a single blank as "pending" and publishes
			// an event when it finishes. The later number with the same code 0471 is then answered
			// at once, with or without the dash.
			assertEquals(" ", h.getArea("0471-1234567"));
			assertTrue(Host.waitFor(() -> events.contains("内蒙古 呼和浩特")));
			assertEquals("内蒙古 呼和浩特", h.getArea("04717654321"));
			// An unknown code is also pending first. Its finished lookup publishes an empty area,
			// and that empty result is what later lookups return.
			assertEquals(" ", h.getArea("09991234567"));
			assertTrue(Host.waitFor(() -> events.contains("")));
			assertEquals("", h.getArea("09991234567"));
			// Letters, a two-digit string and a bare three-digit code give an empty area at once,
			// without a pending blank.
			assertEquals("", h.getArea("abc"));
			assertEquals("", h.getArea("12"));
			assertEquals("", h.getArea("075"));
			// Both mobiles share their first seven digits, so the area that the first lookup finds
			// answers the second number too.
			h.getArea("13804720000");
			assertTrue(Host.waitFor(() -> "内蒙古 包头".equals(h.getArea("13804729999"))));
			// The +86 prefix and spaces do not stop a landline lookup.
			assertEquals("北京 北京", waitArea(h, "+86 010 1234 5678"));
			// The area code of a mobile comes from the same lookup. A landline number gives an
			// empty string.
			assertEquals("0472", h.queryCodeForMobile("13804720000"));
			assertEquals("", h.queryCodeForMobile("02012345678"));
		} finally {
			// LocatHelper is a singleton, so the subscriber is removed in finally to keep it from
			// receiving events in later tests.
			h.unsubscriber(s);
		}
	}

	/**
	 * Polls until the lookup is no longer pending (a single blank), then returns the settled area.
	 */
	private static String waitArea(LocatHelper h, String number) {
		assertTrue(Host.waitFor(() -> !" ".equals(h.getArea(number))));
		return h.getArea(number);
	}
}
