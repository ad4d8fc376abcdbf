/*
 * Exercises the dial settings screen, the referral tab and profile, and the QR code screen through
 * real activities. It also provides helpers that other test classes call: follow builds the
 * activity a screen just started, freshImageLoader rebinds ImageLoader, referralInfo loads the
 * referral data into OtherConfApp.rcmdPojo, and callback captures a protocol result. Results for
 * startActivityForResult are handed back by hand with receiveResult, and asynchronous answers are
 * awaited with Host.waitFor. Several steps rebuild a screen with recreate to show that its state
 * survives. referralProfile switches accounts partway through to show that the cached bank list
 * follows the new account.
 */
package com.jalderix.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalderix.mobile.activity.AccountFragment;
import com.jalderix.mobile.activity.DialSetActivity;
import com.jalderix.mobile.activity.KeyboardBgActivity;
import com.jalderix.mobile.activity.KeyboardVoiceActivity2;
import com.jalderix.mobile.activity.LoginActivity;
import com.jalderix.mobile.activity.MainTabActivity;
import com.jalderix.mobile.activity.ProfileUpdateActivity;
import com.jalderix.mobile.activity.QRCodeActivity;
import com.jalderix.mobile.activity.RcmdConvertActivity;
import com.jalderix.mobile.activity.RcmdInfoActivity;
import com.jalderix.mobile.activity.RcmdSetFragment;
import com.jalderix.mobile.activity.RecommendFragment;
import com.jalderix.mobile.app.ADManager;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.protocol.RcmdUserInfoProtocol;
import com.jalderix.mobile.protocol.pojo.RcmdUserPojo;
import com.jalderix.mobile.util.Encrypt;
import com.jalderix.mobile.util.KeyVoiceUtil;
import com.jalderix.yic.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMediaObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dial settings, the referral tab, the referral profile and the QR code. */
@RunWith(HostedRunner.class)
public class ProfileJobsTest {

	/**
	 * Takes and removes the next recorded Intent from the from activity, fails if it names another
	 * class, then creates, starts and resumes that class with the Intent. Because the Intent is
	 * removed, each follow needs a screen started since the last one.
	 */
	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	/**
	 * The Application is made anew for every test but ImageLoader keeps the first one's set-up (its disk
	 * cache folder); start it again as a new process would.
	 */
	static void freshImageLoader() {
		// destroy is required first because ImageLoader ignores a second init while it is already
		// set up, which would keep the earlier test's cache folder.
		ImageLoader.getInstance().destroy();
		((YXApplication) RuntimeEnvironment.getApplication()).initImageLoader(RuntimeEnvironment.getApplication());
	}

	/** Fetches the referral info as the main tabs do at start. */
	static void referralInfo(Context ctx) {
		// Cleared so that the wait passes only once this request's answer has filled it.
		OtherConfApp.rcmdPojo = null;
		new RcmdUserInfoProtocol(UserConfApp.getUid(ctx), UserConfApp.getPwd(ctx), null).send();
		assertTrue(Host.waitFor(() -> OtherConfApp.rcmdPojo != null));
	}

	/** Dial settings. */
	@Test
	public void dialSettings() {
		// Rebinds ImageLoader before any screen here loads an image.
		freshImageLoader();
		ActivityController<DialSetActivity> c = Robolectric.buildActivity(DialSetActivity.class).setup();
		DialSetActivity set = c.get();
		// Reads the stored flag first, so the test works whatever value an earlier test left.
		boolean display = OtherConfApp.getIsDisplay(set);
		set.findViewById(R.id.rlyt_display).performClick();
		assertEquals(!display, OtherConfApp.getIsDisplay(set));
		// the switch shows the new value: tapping it flips back
		set.findViewById(R.id.toggle_button_display).performClick();
		assertEquals(display, OtherConfApp.getIsDisplay(set));

		set.findViewById(R.id.rlyt_localecode).performClick();
		ShadowActivity.IntentForResult req = shadowOf(set).getNextStartedActivityForResult();
		// The area code is edited in ProfileUpdateActivity, started for result. Its result code
		// and Intent are then passed back with receiveResult, the way the framework does it when
		// the screen returns.
		ProfileUpdateActivity area = Robolectric.buildActivity(ProfileUpdateActivity.class, req.intent).setup().get();
		((EditText) area.findViewById(R.id.et_profile)).setText("0755");
		area.findViewById(R.id.bt_profile_save).performClick();
		assertTrue(area.isFinishing());
		shadowOf(set).receiveResult(req.intent, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
		assertEquals("0755", ((TextView) set.findViewById(R.id.tv_localecode)).getText().toString());
		assertEquals("0755", OtherConfApp.getLocationCode(set));

		set.findViewById(R.id.rlyt_keyboard_voice).performClick();
		KeyboardVoiceActivity2 voice = follow(set, KeyboardVoiceActivity2.class);
		ListView list = voice.findViewById(R.id.lv_voice);
		// Chooses row 2. The settings label is checked only after pause and resume, which is when
		// it shows the new choice.
		list.performItemClick(null, 2, 2);
		c.pause().resume();
		TextView shown = set.findViewById(R.id.tv_curr_keyboard_voice);
		assertEquals(KeyVoiceUtil.VOICES[2], shown.getText().toString());
		voice.findViewById(R.id.toggle_button_tone).performClick();
		c.pause().resume();
		// With the key tone turned off, the label shows balance_no instead of a voice name.
		assertEquals(set.getString(R.string.balance_no), shown.getText().toString());

		set.findViewById(R.id.rlyt_keyboard_bg).performClick();
		KeyboardBgActivity bg = follow(set, KeyboardBgActivity.class);
		bg.findViewById(R.id.iv_kbbg_2).performClick();
		assertTrue(bg.isFinishing());
		assertEquals("drawable://" + R.drawable.bg_keypad_2, OtherConfApp.getKeyBoardBg(set));
		ImageView pad = set.findViewById(R.id.iv_curr_keyboard_bg);
		// The preview is cleared by hand, so the wait proves that resume loads the stored
		// background again.
		pad.setImageDrawable(null);
		c.pause().resume();
		assertTrue(Host.waitFor(() -> pad.getDrawable() != null));
	}

	/** The referral tab. */
	@Test
	public void referralTab() {
		Context ctx = RuntimeEnvironment.getApplication();
		Host.loggedIn(ctx, "secret1");
		// Cleared so the wait observes the referral data fetched by the main tabs as they start.
		OtherConfApp.rcmdPojo = null;
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		assertTrue(Host.waitFor(() -> OtherConfApp.rcmdPojo != null));
		main.findViewById(R.id.tv_dial).performClick();
		main.findViewById(R.id.tv_recmd).performClick();
		Host.waitFor(() -> main.findViewById(R.id.tv_rcmd_tab_account) != null);
		main.findViewById(R.id.tv_rcmd_tab_account).performClick();
		assertTrue(Host.waitFor(() -> main.findViewById(R.id.tv_rcmd_gold) != null));
		// Both the current and total earnings labels read 0.00元 for this account.
		assertEquals("0.00元", ((TextView) main.findViewById(R.id.tv_rcmd_gold)).getText().toString());
		assertEquals("0.00元", ((TextView) main.findViewById(R.id.tv_rcmd_gold_total)).getText().toString());

		main.findViewById(R.id.tv_rcmd_tab_explain).performClick();
		assertTrue(Host.waitFor(() -> main.findViewById(R.id.webView_explain) != null));
		WebView page = main.findViewById(R.id.webView_explain);
		// The explain page loads help_desc from the referral data. getUrl may still be null before
		// loading finishes, so null is accepted too.
		assertEquals(OtherConfApp.rcmdPojo.help_desc, shadowOf(page).getLastLoadedUrl());
		assertTrue(page.getUrl() == null || page.getUrl().endsWith("/page/help"));
		// a video in full screen; Back brings the page back into its frame
		View frame = main.findViewById(R.id.framelayout);
		// A custom view with a no-op callback takes the page out of its frame, as a full-screen
		// video would.
		shadowOf(page).getWebChromeClient().onShowCustomView(new View(main), () -> { });
		assertNull(page.getParent());
		long t = SystemClock.uptimeMillis();
		// Back goes straight to the activity's onKeyDown as a down event stamped with the current
		// uptime.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		assertEquals(frame, page.getParent());

		// made anew from its saved state (as after a rotation), the page keeps its clients
		ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
		// The fragment is hosted in a bare Activity so that recreate rebuilds only it; commitNow
		// makes its views exist before the tab click.
		host.get().getFragmentManager().beginTransaction().add(android.R.id.content, new RecommendFragment()).commitNow();
		host.get().findViewById(R.id.tv_rcmd_tab_explain).performClick();
		// Runs any transaction the tab click queued, so the explain page exists before the screen
		// is recreated.
		host.get().getFragmentManager().executePendingTransactions();
		WebView again = host.recreate().get().findViewById(R.id.webView_explain);
		assertNotNull(shadowOf(again).getWebViewClient());
		// Progress 100 hides the loading view, which proves the recreated page's chrome client is
		// still wired to it.
		shadowOf(again).getWebChromeClient().onProgressChanged(again, 100);
		assertEquals(View.GONE, host.get().findViewById(R.id.ll_loading).getVisibility());
	}

	/** The referral profile, ending with a switch of account: the payout accounts are the new account's. */
	@Test
	public void referralProfile() {
		Context ctx = RuntimeEnvironment.getApplication();
		// The second account is logged in only to give it one bank account. The first account then
		// logs in and gets a different bank. Each post sends the MD5 of that account's password.
		String other = Host.loggedIn(ctx, "secret2");
		Host.post("add_user_bank", "uid", other, "pwd", Encrypt.getMD5Str("secret2"), "bank_name", "交通银行",
				"bank_account", "6222600011112222", "user_name", "李四");
		String phone = Host.loggedIn(ctx, "secret1");
		Host.post("add_user_bank", "uid", phone, "pwd", Encrypt.getMD5Str("secret1"), "bank_name", "工商银行",
				"bank_account", "6222000011112222", "user_name", "张三");
		referralInfo(ctx);
		// Cleared so the wait below sees only the banks fetched by these tabs for the first
		// account.
		AccountFragment.bankList = null;
		ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class).setup();
		MainTabActivity main = c.get();
		main.findViewById(R.id.tv_dial).performClick();
		main.findViewById(R.id.tv_recmd).performClick();
		// Opening the referral tab fills AccountFragment.bankList; banks() renders the list as
		// names, or as "null" while it is unset.
		assertTrue(Host.waitFor(() -> banks().equals("[工商银行]")));
		RcmdInfoActivity info = Robolectric.buildActivity(RcmdInfoActivity.class).setup().get();
		info.findViewById(R.id.rlyt_nickname).performClick();
		ShadowActivity.IntentForResult req = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(2002, req.requestCode);
		ProfileUpdateActivity edit = Robolectric.buildActivity(ProfileUpdateActivity.class, req.intent).setup().get();
		((EditText) edit.findViewById(R.id.et_profile)).setText("小明");
		edit.findViewById(R.id.bt_profile_save).performClick();
		// Saving goes through the backend, so the test waits for the edit screen to finish instead
		// of asserting at once.
		assertTrue(Host.waitFor(edit::isFinishing));
		shadowOf(info).receiveResult(req.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("小明", ((TextView) info.findViewById(R.id.tv_nickname)).getText().toString());
		assertEquals("小明", OtherConfApp.rcmdPojo.nickname);
		// the backend keeps it
		AtomicReference<RcmdUserPojo> back = new AtomicReference<RcmdUserPojo>();
		// A separate request with callback(back) reads the nickname the backend now holds,
		// independently of rcmdPojo.
		new RcmdUserInfoProtocol(UserConfApp.getUid(ctx), UserConfApp.getPwd(ctx), callback(back)).send();
		assertTrue(Host.waitFor(() -> back.get() != null));
		assertEquals("小明", back.get().nickname);

		// avatar: gallery pick, crop, upload
		info.findViewById(R.id.rlyt_photo).performClick();
		// Choosing the gallery starts ACTION_PICK. Returning a picture URI leads to a second start
		// for result, with code 2005, for the crop.
		info.findViewById(R.id.tv_photos).performClick();
		req = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, req.intent.getAction());
		shadowOf(info).receiveResult(req.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		req = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(2005, req.requestCode);
		// A 150 by 150 bitmap in the data extra triggers the upload; the head URL then contains
		// /img/head_ and the success toast shows.
		Bitmap crop = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		shadowOf(info).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra("data", crop));
		assertTrue(Host.waitFor(() -> OtherConfApp.rcmdPojo.head.contains("/img/head_")));
		assertEquals("头像已更新", ShadowToast.getTextOfLatestToast());
		// a crop with no picture: the wait ends with a message
		shadowOf(info).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra("crop", "true"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(info.getString(R.string.convert_error), ShadowToast.getTextOfLatestToast());
		// a shot taken while the screen was made anew (as after a rotation) goes on to the crop
		ActivityController<RcmdInfoActivity> made = Robolectric.buildActivity(RcmdInfoActivity.class).setup();
		made.get().findViewById(R.id.tv_camera).performClick();
		Intent shot = shadowOf(made.get()).getNextStartedActivityForResult().intent;
		// recreate gives a new instance. The camera result, with no data Intent, is delivered to
		// that instance, and it still starts the crop with code 2005.
		RcmdInfoActivity anew = made.recreate().get();
		shadowOf(anew).receiveResult(shot, Activity.RESULT_OK, null);
		assertEquals(2005, shadowOf(anew).getNextStartedActivityForResult().requestCode);
		// an upload while no referral data is cached
		OtherConfApp.rcmdPojo = null;
		ShadowToast.reset();
		// The earlier success toast is cleared first, so only this upload's toast can end the
		// wait, even with rcmdPojo null.
		shadowOf(info).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra("data", crop));
		assertTrue(Host.waitFor(() -> "头像已更新".equals(ShadowToast.getTextOfLatestToast())));

		info.findViewById(R.id.tv_swithc).performClick();
		LoginActivity login = follow(info, LoginActivity.class);
		((EditText) login.findViewById(R.id.et_login_phone)).setText(other);
		((EditText) login.findViewById(R.id.et_login_pwd)).setText("secret2");
		// Drains the Intents the login screen has already started, so after the click only the one
		// login starts remains.
		while (shadowOf(login).getNextStartedActivity() != null)
			;
		login.findViewById(R.id.bt_login).performClick();
		// The main tabs receive the login result as a new Intent between pause and resume, as a
		// running activity brought back would. The bank list then switches to the second
		// account's.
		c.pause().newIntent(AccountJobsTest.nextIntent(login)).resume();
		assertTrue(Host.waitFor(() -> banks().equals("[交通银行]")));
		main.findViewById(R.id.tv_rcmd_tab_account).performClick();
		main.findViewById(R.id.tv_rcmd_convert).performClick();
		ListView convert = follow(main, RcmdConvertActivity.class).findViewById(R.id.lv_rcmd_convret);
		assertEquals(1, convert.getAdapter().getCount());
		// getView builds row 0 to read its bank name: the convert list holds only the second
		// account's bank.
		assertEquals("交通银行", ((TextView) convert.getAdapter().getView(0, null, convert).findViewById(R.id.tv_convert_type))
				.getText().toString());
		main.findViewById(R.id.tv_rcmd_set).performClick();
		ListView set = follow(main, RcmdSetFragment.class).findViewById(R.id.lv_account);
		assertEquals(1, set.getAdapter().getCount());
	}

	/**
	 * Maps the cached list to its bank_name values in order, so a single bank gives [name]; with
	 * no list the result is the text "null".
	 */
	private static String banks() {
		return AccountFragment.bankList == null ? "null"
				: AccountFragment.bankList.stream().map(b -> b.bank_name).collect(Collectors.toList()).toString();
	}

	/** The QR code. */
	@Test
	public void qrCode() {
		Context ctx = RuntimeEnvironment.getApplication();
		Host.loggedIn(ctx, "secret1");
		referralInfo(ctx);
		// Kept in a local, so the later checks read the same data even if rcmdPojo is replaced.
		RcmdUserPojo pojo = OtherConfApp.rcmdPojo;
		// Rebound after login, so the QR image is cached in this test's image folder.
		freshImageLoader();
		QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
		// The cache file name comes from ADManager.generate applied to the QR URL, the same naming
		// that ads use.
		File cached = new File(AppConfigure.getDir("image"), ADManager.getInstance().generate(pojo.qr_code));
		ImageView code = qr.findViewById(R.id.ic_qr_code);
		assertTrue(Host.waitFor(() -> code.getDrawable() != null && cached.exists()));
		assertEquals(View.VISIBLE, qr.findViewById(R.id.iv_title_right).getVisibility());

		qr.findViewById(R.id.iv_title_right).performClick();
		assertEquals(View.VISIBLE, qr.findViewById(R.id.ll_qrmore).getVisibility());
		qr.findViewById(R.id.tv_shareqr).performClick();
		// The share board state and content are read from the social service looked up with the
		// "com.umeng.share" descriptor.
		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");
		assertTrue(share.isShareBoardOpen());
		assertEquals(pojo.invite_msg, share.getShareContent());
		// Every share medium points at invite_url and uses the cached QR file as its image.
		for (UMediaObject m : share.getShareMedias()) {
			assertEquals(pojo.invite_url, ((BaseShareContent) m).getTargetUrl());
			assertEquals(cached.getPath(), ((BaseShareContent) m).getShareImage().getSource());
		}
		// Back first closes the open share board and leaves the QR screen running.
		qr.onBackPressed();
		assertTrue(!share.isShareBoardOpen() && !qr.isFinishing());

		// the phone's gallery folder
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		camera.mkdirs();
		// saved before the picture is cached: nothing is kept, and a later save copies it
		File away = new File(cached.getPath() + ".away");
		// With the cached file renamed away, the first save finds no file; renaming it back lets
		// the second save copy it, with a matching length.
		assertTrue(cached.renameTo(away));
		qr.findViewById(R.id.iv_title_right).performClick();
		qr.findViewById(R.id.tv_saveqr).performClick();
		assertTrue(away.renameTo(cached));
		qr.findViewById(R.id.iv_title_right).performClick();
		qr.findViewById(R.id.tv_saveqr).performClick();
		// The copy always goes to DCIM/Camera/ycdh_qrcode.png under external storage.
		File saved = new File(camera, "ycdh_qrcode.png");
		assertEquals(cached.length(), saved.length());
		assertEquals(qr.getString(R.string.info_savetip), ShadowToast.getTextOfLatestToast());
		// A MEDIA_SCANNER_SCAN_FILE broadcast is sent so the media scanner picks up the saved
		// file.
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "android.intent.action.MEDIA_SCANNER_SCAN_FILE".equals(i.getAction())).findFirst().orElse(null));
	}

	/**
	 * Only onSuccess records anything; a failed or cancelled request leaves out holding null, so a
	 * wait on out.get() != null does not pass.
	 */
	static <T> IProviderCallback<T> callback(AtomicReference<T> out) {
		return new IProviderCallback<T>() {
			@Override
			public void onSuccess(T result) {
				out.set(result);
			}

			@Override
			public void onFailed(int code, String msg, Object obj) {
			}

			@Override
			public void onCancel() {
			}
		};
	}
}
