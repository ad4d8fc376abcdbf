/*
 * Static helpers for the version name, dp-to-pixel conversion and the soft keyboard; both keyboard
 * calls target the focused view, or the decor view when nothing has focus.
 */
package com.quabevia.framework.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class AndroidUtil {

	/** The versionName of this package, "" when the package manager does not know it. */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Hides the soft keyboard. */
	public static void closeKeyBoard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Taking the token from focusedView means the call does not depend on any view having
		// focus.
		imm.hideSoftInputFromWindow(focusedView(activity).getWindowToken(), 0);
	}

	/** Shows the soft keyboard. */
	public static void openKeyBoard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(focusedView(activity), InputMethodManager.SHOW_IMPLICIT);
	}

	private static View focusedView(Activity activity) {
		View v = activity.getCurrentFocus();
		return v != null ? v : activity.getWindow().getDecorView();
	}
}
