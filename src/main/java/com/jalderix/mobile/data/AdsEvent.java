package com.jalderix.mobile.data;

import com.jalderix.mobile.data.base.BaseEvent;

/**
 * Ad images were prefetched.
 */
public class AdsEvent extends BaseEvent {
}
