/*
 * A shared instance keeps subscriber lists per event class under one lock. publish hops to the
 * main thread, and deliver copies the list before calling subscribers outside the lock.
 */
package com.quabevia.framework.notification;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Publish/subscribe by exact event class. Events reach subscribers on the main thread: at once
 * when published there, else posted to it.
 */
public class NotificationCenter {

	private static final NotificationCenter sDefault = new NotificationCenter();

	/**
	 * Keyed by the exact class, so a subclass event never reaches subscribers registered for its
	 * superclass.
	 */
	private final Map<Class<?>, List<Subscriber<?>>> mSubscribers = new HashMap<Class<?>, List<Subscriber<?>>>();

	public static NotificationCenter defaultCenter() {
		return sDefault;
	}

	/** Subscribing the same pair again changes nothing. */
	public <T> void subscriber(Class<T> eventClass, Subscriber<? super T> s) {
		synchronized (mSubscribers) {
			List<Subscriber<?>> list = mSubscribers.get(eventClass);
			if (list == null) {
				list = new ArrayList<Subscriber<?>>();
				mSubscribers.put(eventClass, list);
			}
			// contains uses equals, so two subscribers equal to each other count as one.
			if (!list.contains(s)) {
				list.add(s);
			}
		}
	}

	public <T> void unsubscribe(Class<T> eventClass, Subscriber<? super T> s) {
		synchronized (mSubscribers) {
			List<Subscriber<?>> list = mSubscribers.get(eventClass);
			if (list != null) {
				list.remove(s);
			}
		}
	}

	public void publish(final Object event) {
		Looper main = Looper.getMainLooper();
		// On the main thread delivery is synchronous: subscribers have run by the time publish
		// returns.
		if (Looper.myLooper() == main) {
			deliver(event);
		} else {
			new Handler(main).post(new Runnable() {
				@Override
				public void run() {
					deliver(event);
				}
			});
		}
	}

	@SuppressWarnings("unchecked")
	private void deliver(Object event) {
		List<Subscriber<?>> snapshot;
		synchronized (mSubscribers) {
			// A null event throws NullPointerException here, on the main thread.
			List<Subscriber<?>> list = mSubscribers.get(event.getClass());
			if (list == null || list.isEmpty()) {
				return;
			}
			// The copy lets subscribers subscribe or unsubscribe during delivery without a
			// ConcurrentModificationException; a subscriber added now misses this event.
			snapshot = new ArrayList<Subscriber<?>>(list);
		}
		for (Subscriber<?> s : snapshot) {
			// one unsubscribed by an earlier subscriber of this event is skipped
			if (isSubscribed(event.getClass(), s)) {
				((Subscriber<Object>) s).onEvent(event);
			}
		}
	}

	private boolean isSubscribed(Class<?> eventClass, Subscriber<?> s) {
		synchronized (mSubscribers) {
			List<Subscriber<?>> list = mSubscribers.get(eventClass);
			return list != null && list.contains(s);
		}
	}
}
