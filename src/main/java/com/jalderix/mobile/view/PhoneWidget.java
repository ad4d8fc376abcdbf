package com.jalderix.mobile.view;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * The floating view shown over the phone's call screen during a callback.
 */
public class PhoneWidget {

	/** The view added to the window manager, or null. */
	private static View sView;

	/** Removes the floating view, if one is shown. */
	public static void onDestroy() {
		if (sView != null) {
			try {
				WindowManager wm = (WindowManager) sView.getContext()
						.getSystemService(Context.WINDOW_SERVICE);
				wm.removeView(sView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			sView = null;
		}
	}
}
