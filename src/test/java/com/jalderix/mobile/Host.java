/*
 * Supplies what the tests need from the device and the backend. Contacts and call-log content
 * providers are registered under the real authorities. Form POSTs go to the backend whose address
 * HostedRunner put in the yx.http_url property. There are helpers that read the last SMS code from
 * the backend and that register a fresh logged-in account. waitFor polls a condition while
 * draining the main looper, which lets callbacks posted by worker threads run.
 */
package com.jalderix.mobile;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.jalderix.mobile.app.UserConfApp;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers that stand in for the host: the phone's contacts and call-log providers, the phone's
 * SMS inbox (read from the backend replacement) and waiting for the app's worker threads.
 */
public class Host {

	/**
	 * Seeded from nanoTime modulo 10^8 so that runs against the same backend start from different
	 * numbers. incrementAndGet keeps numbers distinct within a run, across threads.
	 */
	private static final AtomicLong PHONES = new AtomicLong(System.nanoTime() % 100000000L);

	/** A mobile number no other test has used on this backend. */
	public static String newPhone() {
		// The counter is reduced modulo 10^8 and zero-padded to eight digits, so 12345 gives
		// "13900012345" and every result is an eleven-digit number beginning 139.
		return "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000L);
	}

	/**
	 * kv holds alternating keys and values. Only the values are URL-encoded. Any failure,
	 * including an HTTP error status surfacing from getInputStream, is rethrown unchecked so the
	 * calling test fails at this call.
	 */
	public static String post(String path, String... kv) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2)
				form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			// The path is appended to the base address from yx.http_url, which HostedRunner must
			// have set before the first call.
			HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("yx.http_url") + "/" + path).openConnection();
			// setDoOutput turns the request into a POST that carries the form body.
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				in.transferTo(b);
				return b.toString("UTF-8");
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The last SMS code the backend sent to a phone (the phone's inbox). */
	public static String smsCode(String phone) {
		String body = post("stub/sms", "phone", phone);
		// Keeps only the digits of the "vcode" field. If the body has no such field, or spans
		// several lines, replaceAll leaves it unchanged and the whole body is returned.
		return body.replaceAll(".*\"vcode\":\"(\\d+)\".*", "$1");
	}

	public static void billing(boolean accept) {
		post("stub/billing", "accept", accept ? "1" : "0");
	}

	/** Registers a new account on the backend and stores it as the app's valid account. */
	public static String loggedIn(Context ctx, String pwd) {
		// A new number on every call, so registration never collides with an account from an
		// earlier test.
		String phone = newPhone();
		post("reg_code", "phone", phone);
		// The code is requested first and then read back from the backend, so it must be fetched
		// after reg_code.
		post("reg_submit", "phone", phone, "pwd", pwd, "vcode", smsCode(phone));
		// The plain password is stored locally. It is also what reg_submit received above.
		UserConfApp.saveAccount(ctx, phone, phone, pwd);
		UserConfApp.setAccountValid(ctx, true);
		return phone;
	}

	/** Runs the main looper and waits for worker threads until cond holds (at most 10 s). */
	public static boolean waitFor(BooleanSupplier cond) {
		// A ten-second deadline. Each round idles the main looper, so callbacks posted by workers
		// run, and then sleeps 20 ms to let the workers progress.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a failure instead of continuing.
				return false;
			}
		}
		return false;
	}

	public static CallLogProvider callLog() {
		// Creates a new provider instance with no rows and registers it under the call-log
		// authority, replacing any earlier one for this test.
		return Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
	}

	public static ContactsProvider contacts() {
		return Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
	}

	/** Rows of a table, each a column map; query answers the projection, "col=?" selections and notifies changes. */
	abstract static class TableProvider extends ContentProvider {
		/**
		 * The default table. Subclasses may route some URIs to other lists through table.
		 */
		final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

		/**
		 * Chooses the row list a URI works on. Every base operation goes through it.
		 */
		List<Map<String, Object>> table(Uri uri) {
			return rows;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The cursor has exactly the requested columns. A column that a row lacks comes back
			// as null, and projection must not be null.
			MatrixCursor c = new MatrixCursor(projection);
			for (Map<String, Object> row : table(uri)) {
				if (!matches(row, selection, args))
					continue;
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++)
					values[i] = row.get(projection[i]);
				c.addRow(values);
			}
			return c;
		}

		/**
		 * A null selection matches every row. Otherwise the selection is read as a single "col =
		 * ?" test: "number = ?" yields the column "number", and the row's value, turned into a
		 * string, must equal args[0].
		 */
		static boolean matches(Map<String, Object> row, String selection, String[] args) {
			if (selection == null)
				return true;
			String col = selection.replaceAll("\\s*=\\s*\\?.*", "").trim();
			return String.valueOf(row.get(col)).equals(args[0]);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			Map<String, Object> row = new HashMap<String, Object>();
			for (String key : values.keySet())
				row.put(key, values.get(key));
			// _id is the table size plus one at the time of insertion, so the third row inserted
			// gets 3.
			row.put("_id", (long) table(uri).size() + 1);
			table(uri).add(row);
			// Notifies observers registered on the URI, as a real provider does after a change.
			getContext().getContentResolver().notifyChange(uri, null);
			return Uri.withAppendedPath(uri, String.valueOf(row.get("_id")));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			int before = table(uri).size();
			table(uri).removeIf(r -> matches(r, selection, args));
			getContext().getContentResolver().notifyChange(uri, null);
			// Returns how many rows were removed, found by comparing the sizes before and after.
			return before - table(uri).size();
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/** Stands in for the phone's call log (CallLog.Calls). */
	public static class CallLogProvider extends TableProvider {
		public void add(String number, String name, long date, long duration, int type) {
			ContentValues v = new ContentValues();
			v.put(CallLog.Calls.NUMBER, number);
			v.put(CallLog.Calls.CACHED_NAME, name);
			v.put(CallLog.Calls.DATE, date);
			v.put(CallLog.Calls.DURATION, duration);
			v.put(CallLog.Calls.TYPE, type);
			insert(CallLog.Calls.CONTENT_URI, v);
		}
	}

	/** Stands in for the phone's contacts: contacts with their phone numbers. */
	public static class ContactsProvider extends TableProvider {
		/**
		 * Phone-number rows, kept apart from the contact rows in rows.
		 */
		final List<Map<String, Object>> phones = new ArrayList<Map<String, Object>>();

		@Override
		List<Map<String, Object>> table(Uri uri) {
			// URIs whose path begins with /data, the phone-number rows, go to phones. Every other
			// URI goes to the contacts in rows.
			return uri.getPath().startsWith("/data") ? phones : rows;
		}

		public void add(String name, String... numbers) {
			Map<String, Object> c = new HashMap<String, Object>();
			// The id is a string based on the contact count. Each number row carries it as
			// CONTACT_ID, which links the number to its contact.
			String id = String.valueOf(rows.size() + 1);
			c.put(ContactsContract.Contacts._ID, id);
			c.put(ContactsContract.Contacts.DISPLAY_NAME, name);
			c.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, numbers.length > 0 ? 1 : 0);
			c.put(ContactsContract.Contacts.PHOTO_ID, 0);
			rows.add(c);
			for (String n : numbers) {
				Map<String, Object> p = new HashMap<String, Object>();
				p.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
				p.put(ContactsContract.CommonDataKinds.Phone.NUMBER, n);
				phones.add(p);
			}
		}
	}
}
