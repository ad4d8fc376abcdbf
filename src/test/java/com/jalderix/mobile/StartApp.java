/*
 * Starts the app as a launcher would: it resolves the manifest's launch intent, builds that
 * activity and advances main-looper time so the splash can hand off. It then builds the activity
 * the splash asked for, because Robolectric only records that intent, and prints the visible text
 * of whichever screen is showing.
 */
package com.jalderix.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (run by name: mvn -q test -Dtest=StartApp). HostedRunner does the host's part; this
 * opens the manifest's launcher activity, lets the splash run and prints the screen that follows.
 */
@RunWith(HostedRunner.class)
public class StartApp {

	@Test
	public void start() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(classOf(launch), launch).setup().get();
		// If the splash waits longer than 2500 ms of looper time, next stays null and the splash
		// itself is printed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity shown = next == null ? splash : (Activity) Robolectric.buildActivity(classOf(next), next).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		System.out.println("Shown: " + shown.getClass().getSimpleName());
		print(shown.getWindow().getDecorView());
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent it) {
		try {
			// getComponent is null for an implicit intent, which would throw NullPointerException
			// here.
			return (Class<? extends Activity>) Class.forName(it.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void print(View v) {
		// isShown is false when the view or any ancestor is not visible, so hidden subtrees are
		// skipped whole.
		if (!v.isShown())
			return;
		// Empty TextViews are passed over, and layouts are searched depth first in child order.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
