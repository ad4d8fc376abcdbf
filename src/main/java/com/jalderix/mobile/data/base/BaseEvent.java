/*
 * Subscribers branch on eventCode, which is 0 when never set.
 */
package com.jalderix.mobile.data.base;

/**
 * Base of the events sent through NotificationCenter.
 */
public class BaseEvent {

	public int eventCode;
}
