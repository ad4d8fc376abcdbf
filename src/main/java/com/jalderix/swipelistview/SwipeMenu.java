package com.jalderix.swipelistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items shown behind one row when it is swiped left, in order from left to right.
 */
public class SwipeMenu {
	final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
