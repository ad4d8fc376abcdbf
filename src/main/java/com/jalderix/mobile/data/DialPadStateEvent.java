/*
 * Tells subscribers whether the dial pad is now visible or hidden.
 */
package com.jalderix.mobile.data;

import com.jalderix.mobile.data.base.BaseEvent;

/**
 * The dial pad is shown (true) or hidden.
 */
public class DialPadStateEvent extends BaseEvent {

	public boolean dialpadState;
}
