package com.jalderix.mobile.data;

import com.jalderix.mobile.data.base.BaseEvent;

/**
 * Clear the number typed on the dial pad.
 */
public class ClearDialPadNumEvent extends BaseEvent {
}
