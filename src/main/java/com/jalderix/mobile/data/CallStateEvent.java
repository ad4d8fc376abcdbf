/*
 * Carries one call-state change; result travels alongside the eventCode inherited from BaseEvent.
 */
package com.jalderix.mobile.data;

import com.jalderix.mobile.data.base.BaseEvent;

/**
 * SIP call state: eventCode 202 ringing, 201 answered, 200 ended, 205 failure;
 * result is the SIP status, or the failure code for 205.
 */
public class CallStateEvent extends BaseEvent {

	public int result;
}
