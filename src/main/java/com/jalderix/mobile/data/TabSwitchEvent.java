/*
 * Asks subscribers to move the main screen to the tab at tabIndex.
 */
package com.jalderix.mobile.data;

import com.jalderix.mobile.data.base.BaseEvent;

/**
 * Switch the main tab (MainTabActivity.TAB_*).
 */
public class TabSwitchEvent extends BaseEvent {

	public int tabIndex;
}
