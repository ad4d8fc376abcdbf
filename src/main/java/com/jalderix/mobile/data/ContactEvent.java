package com.jalderix.mobile.data;

import com.jalderix.mobile.data.base.BaseEvent;

/**
 * Contacts: eventCode 200 loaded, 202 reloaded, 201 phones filled, 203 search response.
 */
public class ContactEvent extends BaseEvent {
}
