package com.jalderix.mobile.data;

import com.jalderix.mobile.data.base.BaseEvent;

/**
 * Phone state: eventCode 200 the expected callback ring arrived.
 */
public class PhoneStateEvent extends BaseEvent {
}
