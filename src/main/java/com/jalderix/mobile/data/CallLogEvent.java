package com.jalderix.mobile.data;

import com.jalderix.mobile.data.base.BaseEvent;

/**
 * Call log changed: eventCode 202 redraw only, any other code reload.
 */
public class CallLogEvent extends BaseEvent {
}
