package com.jalderix.mobile.data;

import com.jalderix.mobile.data.base.BaseEvent;

/**
 * The conf settings were saved.
 */
public class ConfEvent extends BaseEvent {
}
