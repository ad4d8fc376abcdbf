package com.jalderix.mobile.data;

import com.jalderix.mobile.data.base.BaseEvent;

/**
 * Referral data changed: eventCode 200 bank list, 201 referral info.
 */
public class RcmdRefreshEvent extends BaseEvent {
}
