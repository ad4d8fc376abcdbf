/*
 * Mirrors the system call log as CallLogData rows, one per filtered number, each holding all calls
 * of that number, with rows sorted by their latest call. Inserts, deletes and loads all run in
 * order on one daemon thread, so a reload queued after a write reads that write. Writes and the
 * content observer request reloads, and mReloadQueued merges requests made before a reload starts.
 * load builds new collections, swaps them into mNumbers and mData, and publishes event 200, then
 * 202 if LocatHelper found new areas. init registers the observer and starts the first load;
 * destory only unregisters it.
 */
package com.jalderix.mobile.app;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.CallLog;
import android.text.TextUtils;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.jalderix.mobile.data.CallLogData;
import com.jalderix.mobile.data.CallLogEvent;
import com.jalderix.mobile.data.base.BaseEvent;
import com.jalderix.mobile.util.PhoneUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The system call log, one row per number with its calls, newest first. CallLogEvent 200 after a
 * reload (new list), 202 when the areas of the loaded numbers became known (same rows).
 */
public class CallLogManager {
	public static CallLogManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/** Number of the latest callback ring, "-2" when it came without one. */
	public String incomingNumber;

	/**
	 * load reads these columns by index, so the order matters: 0 number, 1 name, 2 date, 3
	 * duration, 4 type.
	 */
	private static final String[] COLS = { CallLog.Calls.NUMBER,
			CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE,
			CallLog.Calls.DURATION, CallLog.Calls.TYPE };

	// replaced, never changed, by a reload
	private volatile List<CallLogData> mData = new ArrayList<>();
	// stored numbers of each row, by filtered number
	private volatile Map<String, Set<String>> mNumbers = new LinkedHashMap<>();
	// loads and writes run one after another
	private final ExecutorService mWorker = Executors
			.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "calllog");
					t.setDaemon(true);
					return t;
				}
			});
	/**
	 * True from the moment a reload is queued until that reload starts running.
	 */
	private final AtomicBoolean mReloadQueued = new AtomicBoolean();

	public void init() {
		// With notifyForDescendants true, a change to any single call's URI also triggers a
		// reload.
		resolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true,
				mObserver);
		reload();
	}

	public void destory() {
		resolver().unregisterContentObserver(mObserver);
	}

	public void subscriber(Subscriber<BaseEvent> subscriber) {
		NotificationCenter.defaultCenter().subscriber(CallLogEvent.class,
				subscriber);
	}

	public void unsubscriber(Subscriber<BaseEvent> subscriber) {
		NotificationCenter.defaultCenter().unsubscribe(CallLogEvent.class,
				subscriber);
	}

	public List<CallLogData> getCallLogData() {
		// Until the first load finishes, this is the empty list created with the manager.
		return mData;
	}

	/** Adds a call; duration in seconds, type 1 in, 2 out, 3 missed. */
	public void insert(final String phone, final String name, final long date,
			final String duration, final String type) {
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					ContentValues values = new ContentValues();
					values.put(CallLog.Calls.NUMBER, phone);
					values.put(CallLog.Calls.CACHED_NAME, name);
					values.put(CallLog.Calls.DATE, date);
					// Non-numeric duration or type text makes the parse throw, and the catch then
					// skips the whole insert.
					values.put(CallLog.Calls.DURATION, Long.parseLong(duration));
					values.put(CallLog.Calls.TYPE, Integer.parseInt(type));
					resolver().insert(CallLog.Calls.CONTENT_URI, values);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The reload is queued behind the insert on the same thread, so it reads the new row. The
		// observer's own notification is dropped while this reload is still waiting.
		reload();
	}

	/**
	 * Deletes every call of the row of phone. The list handed out is left as it is; the reload
	 * that follows arrives later as a new list.
	 */
	public void delByPhone(final String phone) {
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				Set<String> numbers = new HashSet<>();
				numbers.add(phone);
				// Deleting every raw number stored under the same filtered key also removes calls
				// logged under other spellings of that number. mNumbers comes from the last
				// finished load, so it can miss spellings inserted since then.
				Set<String> stored = mNumbers.get(PhoneUtil.filterNumber(phone));
				if (stored != null) {
					numbers.addAll(stored);
				}
				try {
					// Each spelling gets its own delete; an exception stops the deletes that
					// remain.
					for (String number : numbers) {
						resolver().delete(CallLog.Calls.CONTENT_URI,
								CallLog.Calls.NUMBER + "=?", new String[] { number });
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		reload();
	}

	private void reload() {
		// one pending reload covers every change made before it runs
		if (mReloadQueued.compareAndSet(false, true)) {
			mWorker.execute(new Runnable() {
				@Override
				public void run() {
					// The flag is cleared before loading, not after, so a change that arrives
					// during the load queues another reload instead of being lost.
					mReloadQueued.set(false);
					load();
				}
			});
		}
	}

	private void load() {
		// A LinkedHashMap keeps rows in the order their numbers first appear in the
		// date-descending cursor.
		Map<String, CallLogData> rows = new LinkedHashMap<>();
		Map<String, Set<String>> numbers = new LinkedHashMap<>();
		Cursor cursor = null;
		try {
			cursor = resolver().query(CallLog.Calls.CONTENT_URI, COLS, null,
					null, CallLog.Calls.DATE + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String number = cursor.getString(0);
				// Calls with no number never become a row.
				if (TextUtils.isEmpty(number)) {
					continue;
				}
				String filter = PhoneUtil.filterNumber(number);
				// When filtering leaves nothing, the raw number is used as its own key.
				if (TextUtils.isEmpty(filter)) {
					filter = number;
				}
				CallLogData data = rows.get(filter);
				if (data == null) {
					data = new CallLogData();
					// Phone and display text come from the row's newest call, the first one the
					// cursor returns for it.
					data.setPhone(number);
					data.setFilterPhone(filter);
					data.setDisplayPhone(number);
					rows.put(filter, data);
					numbers.put(filter, new HashSet<String>());
				}
				numbers.get(filter).add(number);
				// The name comes from the newest call that has a cached name; older calls fill it
				// only while it is empty.
				if (TextUtils.isEmpty(data.getName())) {
					data.setName(cursor.getString(1));
				}
				CallLogData.Record record = new CallLogData.Record();
				record.time = cursor.getLong(2);
				record.duration = cursor.getLong(3);
				record.type = cursor.getInt(4);
				data.getRecords().add(record);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the previous list and map stay in place and no event is published;
			// finally still closes the cursor.
			return;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		List<CallLogData> list = new ArrayList<>(rows.values());
		for (CallLogData data : list) {
			Collections.sort(data.getRecords(), RECORD_ORDER);
			// A row is created only together with its first record, so get(0) always finds one.
			// After the sort it is the latest call, which gives the row's time and type.
			CallLogData.Record latest = data.getRecords().get(0);
			data.setDateTime(latest.time);
			data.setType(latest.type);
		}
		Collections.sort(list, ROW_ORDER);
		// Subscribers to event 200 read the new list, while lookups for areas the cache does not
		// yet hold continue below on this worker thread.
		mNumbers = numbers;
		mData = list;
		notifyEvent(200);
		// Event 202 follows only when at least one new number gained an area, so subscribers
		// refresh the same rows again.
		if (LocatHelper.getInstance().cacheNumbers(numbers.keySet())) {
			notifyEvent(202);
		}
	}

	private void notifyEvent(int eventCode) {
		CallLogEvent event = new CallLogEvent();
		event.eventCode = eventCode;
		NotificationCenter.defaultCenter().publish(event);
	}

	private static ContentResolver resolver() {
		return AppConfigure.getAppContext().getContentResolver();
	}

	/**
	 * With no Handler, onChange arrives on some other thread; reload only queues work, so that is
	 * enough.
	 */
	private final ContentObserver mObserver = new ContentObserver(null) {
		@Override
		public void onChange(boolean selfChange) {
			reload();
		}
	};

	private static final Comparator<CallLogData.Record> RECORD_ORDER = new Comparator<CallLogData.Record>() {
		@Override
		public int compare(CallLogData.Record lhs, CallLogData.Record rhs) {
			// Swapping the arguments gives descending order without the overflow risk of
			// subtracting longs.
			return Long.compare(rhs.time, lhs.time);
		}
	};

	private static final Comparator<CallLogData> ROW_ORDER = new Comparator<CallLogData>() {
		@Override
		public int compare(CallLogData lhs, CallLogData rhs) {
			return Long.compare(rhs.getDateTime(), lhs.getDateTime());
		}
	};

	private static class InstanceHolder {
		/**
		 * Created on the first getInstance call through class initialization, which the JVM runs
		 * only once.
		 */
		public static volatile CallLogManager INSTANCE = new CallLogManager();
	}
}
