package com.jalderix.mobile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalderix.mobile.activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.UUID;

import server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part. Run by name: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	static {
		String pwdKey = UUID.randomUUID().toString();
		try {
			BackendServer server = BackendServer.start(0, pwdKey);
			System.setProperty("yx.http_url", server.getUrl());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("yx.sign_key", UUID.randomUUID().toString());
		System.setProperty("yx.pwd_key", pwdKey);
	}

	@Test
	public void start() {
		Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		ShadowLooper.idleMainLooper(2500, java.util.concurrent.TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity shown = next == null ? splash : (Activity) Robolectric.buildActivity(classOf(next), next).setup().get();
		ShadowLooper.idleMainLooper(Duration.ofMillis(500).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
		System.out.println("Shown: " + shown.getClass().getSimpleName());
		print(shown.getWindow().getDecorView());
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent it) {
		try {
			return (Class<? extends Activity>) Class.forName(it.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void print(View v) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
