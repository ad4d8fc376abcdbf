/*
 * Subclasses supply create(); get() calls it under the holder's lock and keeps the result.
 */
package com.jalderix.wns;

/**
 * Lazy, thread-safe holder: create() runs once, on the first get().
 */
public abstract class Singleton<T> {

	private T mInstance;

	protected abstract T create();

	public final T get() {
		synchronized (this) {
			// A null result is not kept, so create() runs again on the next get().
			if (mInstance == null) {
				mInstance = create();
			}
			return mInstance;
		}
	}
}
