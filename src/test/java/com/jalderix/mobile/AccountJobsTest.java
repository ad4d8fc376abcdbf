/*
 * Robolectric tests that build the account screens, click through them and check the next started
 * screen, the toasts and the values UserConfApp stores. Requests go to the backend behind Host,
 * which also supplies fresh numbers and SMS codes. Each test starts from Host.loggedIn or a blank
 * account. The helpers below read started intents, toasts and an unreachable URL.
 */
package com.jalderix.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalderix.mobile.activity.FindResultActivity;
import com.jalderix.mobile.activity.GuideActivity;
import com.jalderix.mobile.activity.LoadingActivity;
import com.jalderix.mobile.activity.LoginActivity;
import com.jalderix.mobile.activity.MainTabActivity;
import com.jalderix.mobile.activity.PasswordFindActivity;
import com.jalderix.mobile.activity.RegistActivity;
import com.jalderix.mobile.app.SystemConfApp;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.yic.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and splash, first run, register, log in, recover the account. */
@RunWith(HostedRunner.class)
public class AccountJobsTest {

	/**
	 * The Robolectric application, which the first test asserts is the YXApplication instance.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void startInitialisesAndSplashRoutesByAccount() {
		YXApplication app = (YXApplication) ctx;
		assertSame(app, YXApplication.main);
		assertTrue(app.isInit_IMageLoader);
		assertEquals(System.getProperty("yx.http_url"), SystemConfApp.getHttpUrl(app));
		assertEquals(System.getProperty("yx.pwd_key"), SystemConfApp.getPwdKey(app));

		// The three splash runs share stored preferences: with no account the splash leads to the
		// guide, with a saved but unconfirmed one to login, and with a valid one to the main tabs.
		assertEquals(GuideActivity.class.getName(), afterSplash());
		UserConfApp.saveAccount(ctx, "13900000001", "13900000001", "abc123");
		assertEquals(LoginActivity.class.getName(), afterSplash());
		UserConfApp.setAccountValid(ctx, true);
		assertEquals(MainTabActivity.class.getName(), afterSplash());
	}

	/** Shows the splash; nothing follows before 2 s, then the screen it finishes into. */
	private String afterSplash() {
		Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Idling 1900 ms, then 200 ms more, brackets the splash delay: nothing has started at 1.9
		// s, and the splash has finished by 2.1 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(splash.isFinishing());
		// getNextStartedActivity removes the intent it returns from the recorded ones.
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void guideLeadsToRegistrationAndLogin() {
		Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		guide.findViewById(R.id.bt_guide_reg).performClick();
		// next waits for and consumes each started intent in turn, so the second check sees the
		// login start.
		assertEquals(RegistActivity.class.getName(), next(guide));
		guide.findViewById(R.id.bt_guide_login).performClick();
		assertEquals(LoginActivity.class.getName(), next(guide));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void registerWithSmsCodeOpensMainTabs() {
		Activity reg = Robolectric.buildActivity(RegistActivity.class).setup().get();
		EditText phone = reg.findViewById(R.id.et_reg_phone), pwd = reg.findViewById(R.id.et_reg_pwd),
				code = reg.findViewById(R.id.et_reg_code);
		View submit = reg.findViewById(R.id.bt_reg), codeButton = reg.findViewById(R.id.bt_reg_code);
		String number = Host.newPhone();

		// Checks run in a fixed order (phone, then password length, then code), so a 7-digit
		// number fails first, then a 5-character password, then the empty code.
		phone.setText("1391234");
		pwd.setText("abc123");
		assertToast(reg, R.string.login_phone_pro, submit);
		phone.setText(number);
		pwd.setText("12345");
		assertToast(reg, R.string.login_pwd_pro1, submit);
		pwd.setText("abc123");
		assertToast(reg, R.string.input_verification_code, submit);

		codeButton.performClick();
		// The code is read from Host only once the code button has turned disabled.
		assertTrue(Host.waitFor(() -> !codeButton.isEnabled()));
		code.setText(Host.smsCode(number));
		submit.performClick();
		assertEquals(MainTabActivity.class.getName(), next(reg));
		// After registration the stored uid is the phone number itself.
		assertEquals(number, UserConfApp.getUid(ctx));
		assertEquals("abc123", UserConfApp.getPwd(ctx));
		assertTrue(UserConfApp.getAccountValid(ctx));
	}

	@Test
	public void loginFormatsChecksAndHandlesServerAnswers() throws Exception {
		String number = Host.loggedIn(ctx, "abc123");
		// The account is marked invalid here, so the checks below can show that a failed login
		// leaves it that way.
		UserConfApp.setAccountValid(ctx, false);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText phone = login.findViewById(R.id.et_login_phone), pwd = login.findViewById(R.id.et_login_pwd);
		View button = login.findViewById(R.id.bt_login);
		// The stored number is shown grouped 3-4-4, so 13900000001 appears as "139 0000 0001"; a
		// 7-digit entry shows as "139 1234".
		assertEquals(number.substring(0, 3) + " " + number.substring(3, 7) + " " + number.substring(7),
				phone.getText().toString());
		phone.setText("1391234");
		assertEquals("139 1234", phone.getText().toString());

		assertToast(login, R.string.login_phone_pro, button);
		phone.setText(number);
		pwd.setText("");
		assertToast(login, R.string.login_pwd_pro, button);
		pwd.setText("12345");
		assertToast(login, R.string.login_pwd_pro1, button);

		// a refusal shows the server's own message
		String refusal = new JSONObject(Host.post("user_login", "uid", number, "pwd", "x")).getString("msg");
		pwd.setText("wrong1");
		ShadowToast.reset();
		button.performClick();
		assertTrue(Host.waitFor(() -> refusal.equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(UserConfApp.getAccountValid(ctx));

		// backend unreachable: -6
		String url = SystemConfApp.getHttpUrl(ctx);
		// closedUrl points at a port nothing listens on, so the request fails to connect and the
		// screen shows the network error.
		SystemConfApp.saveHttpUrl(ctx, closedUrl());
		ShadowToast.reset();
		button.performClick();
		assertTrue(Host.waitFor(() -> login.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast())));
		// The real URL is restored so the last case reaches the backend.
		SystemConfApp.saveHttpUrl(ctx, url);

		// an unknown number is answered with vcode "y": on to registration, number kept
		String fresh = Host.newPhone();
		phone.setText(fresh);
		pwd.setText("abc123");
		button.performClick();
		assertEquals(RegistActivity.class.getName(), next(login));
		assertEquals(fresh, UserConfApp.getPhone(ctx));
		assertFalse(UserConfApp.getAccountValid(ctx));
	}

	@Test
	public void findListsTheDecryptedAccount() {
		String number = Host.loggedIn(ctx, "abc123");
		Activity find = Robolectric.buildActivity(PasswordFindActivity.class).setup().get();
		View codeButton = find.findViewById(R.id.bt_find_code), submit = find.findViewById(R.id.bt_find);
		assertToast(find, R.string.input_verification_code, submit);
		codeButton.performClick();
		assertTrue(Host.waitFor(() -> !codeButton.isEnabled()));
		((EditText) find.findViewById(R.id.et_find_code)).setText(Host.smsCode(number));
		submit.performClick();

		// Robolectric only records the start, so the result screen is built here from the captured
		// intent.
		Activity result = Robolectric.buildActivity(FindResultActivity.class, nextIntent(find)).setup().get();
		ListView list = result.findViewById(R.id.lv_find);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(number, ((TextView) row.findViewById(R.id.tv_act)).getText().toString());
		// Both the account and the password appear in clear text in the row.
		assertEquals("abc123", ((TextView) row.findViewById(R.id.tv_pwd)).getText().toString());
	}

	/** Waits for the next screen started, past the permission request the SMS listener may make. */
	static Intent nextIntent(Activity a) {
		// Intents without a component are skipped; the one-element array carries the match out of
		// the lambda, whose captured locals must be effectively final.
		Intent[] found = new Intent[1];
		assertTrue(Host.waitFor(() -> {
			for (Intent it; (it = shadowOf(a).getNextStartedActivity()) != null;)
				if (it.getComponent() != null)
					return (found[0] = it) != null;
			return false;
		}));
		return found[0];
	}

	private static String next(Activity a) {
		return nextIntent(a).getComponent().getClassName();
	}

	private static void assertToast(Activity a, int res, View button) {
		// Resetting first means an earlier toast is not read; peekNextStartedActivity then checks
		// that no screen started, without consuming anything.
		ShadowToast.reset();
		button.performClick();
		assertEquals(a.getString(res), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).peekNextStartedActivity());
	}

	static String closedUrl() throws Exception {
		// Port 0 takes a free loopback port; closing the socket on return leaves nothing listening
		// there, so connections to it are refused.
		try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			return "http://127.0.0.1:" + s.getLocalPort();
		}
	}
}
