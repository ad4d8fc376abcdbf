/*
 * Receives events of type T from NotificationCenter on the main thread.
 */
package com.quabevia.framework.notification;

public interface Subscriber<T> {

	void onEvent(T event);
}
