/*
 * Keeps meeting records as a Gson JSON array under one preference key, with a copy in mList for
 * readers. Every change reads the stored array again, edits it, writes it back and swaps mList to
 * the edited list, all under the instance lock, so two changes never interleave. Events are
 * published after the lock is released. init loads on a new thread and publishes 200; insert and
 * delById publish 201.
 */
package com.jalderix.mobile.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.jalderix.mobile.data.Confrence;
import com.jalderix.mobile.data.ConfrenceEvent;
import com.jalderix.mobile.data.base.BaseEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The meeting records, newest first, kept in the preferences as a JSON array. ConfrenceEvent 200
 * after a load, 201 after a change.
 */
public class ConfrenceLogManager {
	public static ConfrenceLogManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private static final String PREFS = "confrence_log";
	private static final String KEY = "records";

	private final Gson mGson = new Gson();
	// replaced, never changed, on each load or change
	private volatile List<Confrence> mList = new ArrayList<>();

	public void subscriber(Subscriber<BaseEvent> subscriber) {
		NotificationCenter.defaultCenter().subscriber(ConfrenceEvent.class,
				subscriber);
	}

	public void unsubscriber(Subscriber<BaseEvent> subscriber) {
		NotificationCenter.defaultCenter().unsubscribe(ConfrenceEvent.class,
				subscriber);
	}

	/** Loads the records; the event reaches the subscribers once the caller's step is done. */
	public void init() {
		new Thread() {
			@Override
			public void run() {
				synchronized (ConfrenceLogManager.this) {
					// Reading under the lock keeps a concurrent insert or delete from running
					// between this read and the assignment, so an older copy cannot replace a
					// newer one.
					mList = read();
				}
				notifyEvent(200);
			}
		}.start();
	}

	/** Drops the records held in memory; the stored ones stay. */
	public synchronized void destory() {
		mList = new ArrayList<>();
	}

	public List<Confrence> getConfrenceLog() {
		return mList;
	}

	/** Stores a new record with the next id. */
	public void insert(Confrence c) {
		synchronized (this) {
			List<Confrence> list = read();
			// The new id is one above the largest stored id: 1 for an empty list, 8 when ids 3 and
			// 7 exist. After the record with the largest id is deleted, that id is given out
			// again.
			long id = 0;
			for (Confrence old : list) {
				id = Math.max(id, old.id);
			}
			c.id = id + 1;
			// The new record goes to the front, which keeps the list newest first.
			list.add(0, c);
			write(list);
			mList = list;
		}
		notifyEvent(201);
	}

	public void delById(long id) {
		synchronized (this) {
			List<Confrence> list = read();
			// Walking backwards keeps the indexes of unvisited items valid, and every record with
			// that id is removed.
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i).id == id) {
					list.remove(i);
				}
			}
			write(list);
			mList = list;
		}
		notifyEvent(201);
	}

	private List<Confrence> read() {
		String json = sp().getString(KEY, null);
		List<Confrence> list = null;
		if (json != null) {
			try {
				list = mGson.fromJson(json, new TypeToken<List<Confrence>>() {
				}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A missing key or unreadable JSON gives an empty list, and the copy is always an
		// ArrayList that callers can change.
		return list == null ? new ArrayList<Confrence>() : new ArrayList<>(list);
	}

	private void write(List<Confrence> list) {
		// apply updates the preferences in memory at once and saves to disk later, so the next
		// read here already sees this list.
		sp().edit().putString(KEY, mGson.toJson(list)).apply();
	}

	private static SharedPreferences sp() {
		return AppConfigure.getAppContext().getSharedPreferences(PREFS,
				Context.MODE_PRIVATE);
	}

	private void notifyEvent(int eventCode) {
		ConfrenceEvent event = new ConfrenceEvent();
		event.eventCode = eventCode;
		NotificationCenter.defaultCenter().publish(event);
	}

	private static class InstanceHolder {
		public static volatile ConfrenceLogManager INSTANCE = new ConfrenceLogManager();
	}
}
