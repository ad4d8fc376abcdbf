package com.jalderix.mobile.data;

import com.jalderix.mobile.data.base.BaseEvent;

/**
 * The meeting records changed.
 */
public class ConfrenceEvent extends BaseEvent {
}
