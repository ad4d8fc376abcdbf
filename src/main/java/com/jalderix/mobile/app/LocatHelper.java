/*
 * Maps phone numbers to area text using a table read once from the file LocationUtil names. keyOf
 * reduces a number to a key, lookup consults the two maps loadData builds, and mCache keeps every
 * answer, "" included. getArea answers from the cache at once or queues a single lookup per key on
 * one daemon thread, which then publishes a LocatEvent with the text. cacheNumbers and
 * queryCodeForMobile instead work on the caller's thread. loadData is synchronized and loads only
 * once, so whichever path runs first pays for reading the file.
 */
package com.jalderix.mobile.app;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.jalderix.mobile.data.ContactInfo;
import com.jalderix.mobile.data.LocatEvent;
import com.jalderix.mobile.util.LocationUtil;
import com.jalderix.mobile.util.PhoneUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Number to area ("province city"), from the table LocationUtil prepares. Keyed by the 7-digit
 * mobile prefix or the landline area code.
 */
public class LocatHelper {
	public static LocatHelper getInstance() {
		return InstanceHolder.INSTANCE;
	}

	// key -> area text, "" when unknown
	private final Map<String, String> mCache = new ConcurrentHashMap<>();
	/**
	 * Keys with a lookup already queued, so repeated getArea calls for one key queue only one
	 * task.
	 */
	private final Set<String> mPending = Collections
			.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	// area code -> text
	private Map<String, String> mAreas;
	// mobile prefix -> {text, area code}
	private Map<String, String[]> mMobiles;
	private final ExecutorService mWorker = Executors
			.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "locat");
					t.setDaemon(true);
					return t;
				}
			});

	public void init() {
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		});
	}

	public void subscriber(Subscriber<LocatEvent> subscriber) {
		NotificationCenter.defaultCenter().subscriber(LocatEvent.class,
				subscriber);
	}

	public void unsubscriber(Subscriber<LocatEvent> subscriber) {
		NotificationCenter.defaultCenter().unsubscribe(LocatEvent.class,
				subscriber);
	}

	/**
	 * The area of number when known; " " while it is being looked up (a LocatEvent follows);
	 * "" when there is none.
	 */
	public String getArea(String number) {
		final String key = keyOf(number);
		if (key == null) {
			// Numbers that give no key get "" at once, with no lookup and no event.
			return "";
		}
		String area = mCache.get(key);
		if (area != null) {
			return area;
		}
		// add returns false when the key is already queued, so only the first caller queues a
		// task; every caller gets " " until the cache is filled.
		if (mPending.add(key)) {
			mWorker.execute(new Runnable() {
				@Override
				public void run() {
					String text = lookup(key);
					// The cache is filled before the key leaves mPending, so a getArea running in
					// between finds the text instead of queuing again.
					mCache.put(key, text);
					mPending.remove(key);
					LocatEvent event = new LocatEvent();
					event.eventCode = 200;
					event.locatArea = text;
					NotificationCenter.defaultCenter().publish(event);
				}
			});
		}
		return " ";
	}

	/** The long-distance area code of a mobile's city, "" when unknown. */
	public String queryCodeForMobile(String mobile) {
		String n = PhoneUtil.filterNumber(mobile);
		// The number needs at least 7 digits starting with 1; for "13912345678" the key is
		// "1391234".
		if (n == null || n.length() < 7 || n.charAt(0) != '1') {
			return "";
		}
		// After loadData both maps exist, even empty when the file could not be read.
		loadData();
		String[] entry = mMobiles.get(n.substring(0, 7));
		return entry == null ? "" : entry[1];
	}

	/** Looks up the areas of all contact numbers into the cache, on the calling thread. */
	public void cacheContact() {
		List<String> numbers = new ArrayList<>();
		for (ContactInfo info : new ArrayList<>(ContactManager.getInstance()
				.getSortedContactList())) {
			numbers.addAll(info.phones);
		}
		cacheNumbers(numbers);
	}

	/**
	 * Looks up the areas of numbers not cached yet, on the calling thread; true when an area was
	 * found.
	 */
	boolean cacheNumbers(Collection<String> numbers) {
		boolean found = false;
		for (String number : numbers) {
			String key = keyOf(number);
			// Keys already cached, found or not, are skipped, so each key is looked up at most
			// once.
			if (key != null && !mCache.containsKey(key)) {
				String text = lookup(key);
				mCache.put(key, text);
				// An empty text means no area was found, and a text longer than three characters
				// counts as a found area.
				found |= text.length() > 3;
			}
		}
		return found;
	}

	// 7-digit mobile prefix, or the area code: 010 and 02x, else 4 digits
	private static String keyOf(String number) {
		String n = PhoneUtil.filterNumber(number);
		// Anything that is not all digits after filtering gives no key.
		if (n == null || !n.matches("\\d+")) {
			return null;
		}
		// Examples: "13912345678" gives "1391234", "02187654321" gives "021", "07551234567" gives
		// "0755"; "055" is too short for a four-digit code and gives null.
		if (n.charAt(0) == '1' && n.length() >= 7) {
			return n.substring(0, 7);
		}
		if (n.charAt(0) == '0' && n.length() >= 3) {
			char c = n.charAt(1);
			if (c == '1' || c == '2') {
				return n.substring(0, 3);
			}
			if (n.length() >= 4) {
				return n.substring(0, 4);
			}
		}
		return null;
	}

	private String lookup(String key) {
		loadData();
		String text;
		// A key starting with 1 is a mobile prefix; any other key is an area code starting with 0.
		if (key.charAt(0) == '1') {
			String[] entry = mMobiles.get(key);
			text = entry == null ? null : entry[0];
		} else {
			text = mAreas.get(key);
		}
		return text == null ? "" : text;
	}

	// lines: "code province city" or "prefix province city code"; # starts a comment
	private synchronized void loadData() {
		// mAreas is assigned last and serves as the loaded flag, so the file is read at most once.
		if (mAreas != null) {
			return;
		}
		Map<String, String> areas = new HashMap<>();
		Map<String, String[]> mobiles = new HashMap<>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(LocationUtil.getLocatFile(AppConfigure
							.getAppContext())), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] f = line.trim().split("\\s+");
				// Blank lines, short lines and lines starting with # are skipped.
				if (f.length < 3 || f[0].startsWith("#")) {
					continue;
				}
				String text = f[1] + " " + f[2];
				// A first field starting with 0 is an area code; any other line needs a fourth
				// field, the area code, or it is dropped.
				if (f[0].charAt(0) == '0') {
					areas.put(f[0], text);
				} else if (f.length >= 4) {
					mobiles.put(f[0], new String[] { text, f[3] });
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The maps are kept even after an IOException, so a partial or empty table stays and the
		// file is not read again.
		mMobiles = mobiles;
		mAreas = areas;
	}

	private static class InstanceHolder {
		public static volatile LocatHelper INSTANCE = new LocatHelper();
	}
}
