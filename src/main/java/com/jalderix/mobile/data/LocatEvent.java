/*
 * Publishes the looked-up area of a number to subscribers as text.
 */
package com.jalderix.mobile.data;

import com.jalderix.mobile.data.base.BaseEvent;

/**
 * The area of a number is known.
 */
public class LocatEvent extends BaseEvent {

	public String locatArea;
}
