/*
 * End-to-end tests of cash-out, payout accounts, the about screen and app update, web pages, ads,
 * the guided tour, and downloads. Each test drives real activities under Robolectric against the
 * backend started by HostedRunner. The pattern throughout: state is seeded through Host.post or
 * OtherConfApp, a screen is built, clicks or raw touches are dispatched, and results are read from
 * toasts, started intents and backend queries. Main-looper time is advanced explicitly with idle,
 * so countdowns, banner flips, long presses and tip layout happen on cue. The tour tests locate
 * each tip's hole from TipView's private goal field and tap through it onto the real target.
 */
package com.jalderix.mobile;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.jalderix.mobile.activity.AboutActivity;
import com.jalderix.mobile.activity.AccountFragment;
import com.jalderix.mobile.activity.AlipayInfoEditActivity;
import com.jalderix.mobile.activity.BankInfoEditActivity;
import com.jalderix.mobile.activity.CallWaitActivity;
import com.jalderix.mobile.activity.DownloadedActivity;
import com.jalderix.mobile.activity.LoadingActivity;
import com.jalderix.mobile.activity.MainTabActivity;
import com.jalderix.mobile.activity.DialFragment;
import com.jalderix.mobile.activity.RcmdConvertActivity;
import com.jalderix.mobile.activity.RcmdSetFragment;
import com.jalderix.mobile.activity.RechargeActivity;
import com.jalderix.mobile.activity.RechargeWayActivity;
import com.jalderix.mobile.activity.RegistActivity;
import com.jalderix.mobile.activity.SignActivity;
import com.jalderix.mobile.activity.WebViewActivity;
import com.jalderix.mobile.app.ADManager;
import com.jalderix.mobile.app.DynamicManager;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.protocol.AdsConfProtocol;
import com.jalderix.mobile.protocol.ConfProtocol;
import com.jalderix.mobile.protocol.pojo.AccountPojo;
import com.jalderix.mobile.util.DownloadUtil;
import com.jalderix.mobile.util.Encrypt;
import com.jalderix.mobile.view.CustomDialog;
import com.jalderix.mobile.view.TipView;
import com.jalderix.yic.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cash-out, payout accounts, about and update, web pages, ads, guides; then their rules. */
@RunWith(HostedRunner.class)
public class MoreJobsTest {

	/** A phone of the app's day, 720 x 1280, where the tips' 50 px shift stands for the status bar. */
	private static final String PHONE = "w360dp-h640dp-xhdpi";

	/**
	 * The Robolectric application. Its shadow collects activity starts from every screen, which
	 * next reads.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Cash-out. */
	@Test
	public void cashOutWithCode() {
		// The backend calls below take the password through Encrypt.getMD5Str, not in plain form.
		String phone = Host.loggedIn(app, "pass123"), pwd = Encrypt.getMD5Str("pass123");
		Host.post("add_user_bank", "uid", phone, "pwd", pwd, "bank_name", "工商银行", "bank_account", "6222000011112222", "user_name", "张三");
		// The payout account is added on the backend and then loaded into the static
		// AccountFragment.bankList before the screen is built.
		AccountFragment.bankList = new Gson().fromJson(Host.post("list_user_bank", "uid", phone, "pwd", pwd), AccountPojo.class).banks;
		Activity a = Robolectric.buildActivity(RcmdConvertActivity.class).setup().get();
		View submit = a.findViewById(R.id.bt_convert);
		// Submitting with neither code nor amount complains about the code first, so the code is
		// checked before the amount.
		submit.performClick();
		assertEquals(a.getString(R.string.input_verification_code), ShadowToast.getTextOfLatestToast());
		TextView code = a.findViewById(R.id.bt_convert_code);
		code.performClick();
		// After a code is sent, the button is disabled and shows a countdown. It is at 24 here,
		// and idle(25000) below is enough to bring the button back.
		assertTrue(Host.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(code.isEnabled());
		assertEquals(a.getString(R.string.login_code) + "(24)", code.getText().toString());
		((EditText) a.findViewById(R.id.et_convert_code)).setText(Host.smsCode(phone));
		submit.performClick();
		assertEquals(a.getString(R.string.input_convert_money), ShadowToast.getTextOfLatestToast());
		// 8 yuan of commissions: more is refused and the form stays
		Host.post("stub/rcmd_money", "phone", phone, "fen", "800");
		((EditText) a.findViewById(R.id.et_convert_money)).setText("9");
		submit.performClick();
		assertTrue(Host.waitFor(() -> "可提现金额不足".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(a.isFinishing());
		// Advances 25 s of main-looper time so the countdown ends and a new code can be requested
		// for the second attempt.
		idle(25000);
		assertTrue(code.isEnabled());
		code.performClick();
		assertTrue(Host.waitFor(() -> !code.isEnabled()));
		((EditText) a.findViewById(R.id.et_convert_code)).setText(Host.smsCode(phone));
		((EditText) a.findViewById(R.id.et_convert_money)).setText("5");
		submit.performClick();
		assertTrue(Host.waitFor(() -> "提现申请已提交".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(a.isFinishing());
		String stat = Host.post("get_user_stat", "uid", phone, "pwd", pwd);
		// The stat body is the failure message, so a mismatch shows what the backend actually
		// returned.
		assertTrue(stat, stat.contains("\"money\":\"3.00\"") && stat.contains("\"cash_money\":\"5.00\""));
	}

	/** Payout accounts. */
	@Test
	public void payoutAccountsAddAndDelete() {
		Host.loggedIn(app, "pass123");
		// bankList is static and would otherwise carry accounts over from another test. Clearing
		// it makes the screen start in its no-data state.
		AccountFragment.bankList = null;
		Activity set = Robolectric.buildActivity(RcmdSetFragment.class).setup().get();
		assertEquals(View.VISIBLE, set.findViewById(R.id.tv_no_data).getVisibility());
		addAccount(set, R.id.rl_add_alipay, AlipayInfoEditActivity.class, null, "pay@example.com");
		assertTrue(Host.waitFor(() -> AccountFragment.bankList != null && AccountFragment.bankList.size() == 1));
		assertEquals(app.getString(R.string.refresh_success), ShadowToast.getTextOfLatestToast());
		addAccount(set, R.id.rl_add_bank, BankInfoEditActivity.class, "工商银行", "6222000011112222");
		assertTrue(Host.waitFor(() -> AccountFragment.bankList.size() == 2));
		assertEquals(View.GONE, set.findViewById(R.id.tv_no_data).getVisibility());
		ViewGroup list = set.findViewById(R.id.lv_account);
		// Row 0 is the first account added, whose bank name the screen sets itself.
		View row = ((android.widget.ListView) list).getAdapter().getView(0, null, list);
		assertEquals("支付宝", ((TextView) row.findViewById(R.id.tv_bankname)).getText().toString());
		// a long press on the row asks to delete it, and opens no edit screen as well
		idle(100);
		View press = list.getChildAt(0).findViewById(R.id.rl_bank_layout);
		press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		idle(1000);
		press.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
		idle(100);
		assertNull(shadowOf(set).getNextStartedActivity());
		button(ShadowDialog.getLatestDialog(), R.string.com_ok).performClick();
		assertTrue(Host.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(1, AccountFragment.bankList.size());
		// After the OK, one account remains: the bank account added second.
		assertEquals("工商银行", AccountFragment.bankList.get(0).bank_name);
	}

	/**
	 * Opens the add screen from the entry, checks it is the expected class, builds it from that
	 * intent, fills it and saves. It then hands RESULT_OK back to the list screen the way the
	 * system would, which makes that screen reload its accounts.
	 */
	private void addAccount(Activity set, int entry, Class<? extends Activity> screen, String bank, String account) {
		set.findViewById(entry).performClick();
		Intent it = shadowOf(set).getNextStartedActivity();
		assertEquals(screen.getName(), it.getComponent().getClassName());
		Activity edit = Robolectric.buildActivity(screen, it).setup().get();
		// Only the bank form has a bank-name field, so null skips it.
		if (bank != null)
			((EditText) edit.findViewById(R.id.et_bank_name)).setText(bank);
		((EditText) edit.findViewById(R.id.et_bank_account)).setText(account);
		((EditText) edit.findViewById(R.id.et_bank_user)).setText("张三");
		edit.findViewById(R.id.bt_bank_save).performClick();
		assertTrue(Host.waitFor(edit::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		shadowOf(set).receiveResult(it, Activity.RESULT_OK, null);
	}

	/** About and update. */
	@Test
	public void aboutAndUpdate() {
		// Fetches the config first, so that the wap address, the service numbers and the version
		// data used below are present.
		conf();
		OtherConfApp.newVersion = null;
		Activity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(a.getString(R.string.about_version, "1.0"), text(a, R.id.tv_version));
		a.findViewById(R.id.rlyt_wap).performClick();
		assertEquals(OtherConfApp.getWapUrl(a), next().getDataString());
		a.findViewById(R.id.tv_servicer).performClick();
		Intent call = next();
		assertEquals(CallWaitActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("4000000000", call.getStringExtra("phone"));
		a.findViewById(R.id.tv_qq).performClick();
		assertTrue(next().getDataString().startsWith("mqqwpa://im/chat?chat_type=wpa&uin=10000"));
		a.findViewById(R.id.tv_guide).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_guide).getVisibility());
		// With the guide panel open, Back closes the panel and leaves the screen open.
		a.onBackPressed();
		assertEquals(View.GONE, a.findViewById(R.id.ll_guide).getVisibility());
		assertFalse(a.isFinishing());

		a.findViewById(R.id.tv_uprage).performClick();
		assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog));
		// Mounting external storage before pressing OK lets the update download start.
		assertTrue(texts(ShadowDialog.getLatestDialog()).contains("1.1\n修复了一些问题"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		button(ShadowDialog.getLatestDialog(), R.string.com_ok).performClick();
		// The download runs on a worker. Each round advances 100 ms of looper time and peeks
		// without consuming, until the ACTION_VIEW start that hands over the saved file appears.
		assertTrue(Host.waitFor(() -> {
			idle(100);
			Intent it = shadowOf(app).peekNextStartedActivity();
			return it != null && Intent.ACTION_VIEW.equals(it.getAction());
		}));
		// The file is named after the new version and is not empty.
		File apk = new File(next().getData().getPath());
		assertEquals("yic-1.1.apk", apk.getName());
		assertTrue(apk.length() > 0);

		View logo = a.findViewById(R.id.imageView1);
		// 31 taps on the logo start nothing and the 32nd opens SignActivity, so the count is
		// exact.
		for (int i = 0; i < 31; i++)
			logo.performClick();
		assertNull(next());
		logo.performClick();
		assertEquals(SignActivity.class.getName(), next().getComponent().getClassName());
	}

	/** The recharge explanation page; back goes back inside the page first. */
	@Test
	public void webPageFromRechargeExplanation() {
		conf();
		// A guide value of -1 means no guide is running, so no tip overlay covers the screen.
		OtherConfApp.saveGuide(app, -1);
		Activity r = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		r.findViewById(R.id.tv_tips).performClick();
		Intent it = next();
		Activity web = Robolectric.buildActivity(WebViewActivity.class, it).setup().get();
		assertEquals(app.getString(R.string.explain_chongzi), text(web, R.id.tv_title));
		android.webkit.WebView wv = web.findViewById(R.id.wv_web);
		assertEquals(OtherConfApp.getExplainUrl(app), shadowOf(wv).getLastLoadedUrl());
		assertTrue(shadowOf(wv).getLastLoadedUrl().endsWith("/page/explain"));
		// While the page can go back, the title's back button calls goBack once and the screen
		// stays. Once it cannot, Back finishes the screen.
		shadowOf(wv).setCanGoBack(true);
		web.findViewById(R.id.iv_title_left).performClick();
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		assertFalse(web.isFinishing());
		shadowOf(wv).setCanGoBack(false);
		web.onBackPressed();
		assertTrue(web.isFinishing());
	}

	/** Ads. */
	@Test
	public void adsSavedSplashAndBanner() throws Exception {
		// the image loader outlives the test's app start; give it this start's image folder
		ImageLoader.getInstance().destroy();
		// Re-creates the image loader after destroy so that it saves into this start's image
		// folder.
		YXApplication.main.initImageLoader(app);
		Object[] got = new Object[1];
		// The callback sets got on success, failure or cancel, so the wait also ends on failure.
		// The checks that follow then fail on the saved ads.
		new AdsConfProtocol(UserConfApp.getUid(app), callback(got)).send();
		assertTrue(Host.waitFor(() -> got[0] != null));
		JSONObject ads = new JSONObject(OtherConfApp.getADS(app));
		// Ads are saved as JSON keyed by position, and the first "003" entry is the splash ad. Its
		// image must already be on disk under the name ADManager.generate gives it.
		String splashImg = ads.getJSONArray("003").getJSONObject(0).getString("img");
		assertTrue(new File(AppConfigure.getDir("image"), ADManager.getInstance().generate(splashImg)).length() > 0);

		Activity load = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		ViewGroup splash = load.findViewById(R.id.vf_ads_load);
		// With a downloaded splash ad, the loading screen shows the one ad and hides the loading
		// view. A tap on the ad opens its url in WebViewActivity.
		assertEquals(1, splash.getChildCount());
		assertEquals(View.GONE, load.findViewById(R.id.loading).getVisibility());
		splash.getChildAt(0).performClick();
		Intent open = next();
		assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(ads.getJSONArray("003").getJSONObject(0).getString("url"), open.getStringExtra("url"));

		String base = System.getProperty("yx.http_url");
		// Replaces the saved ads with two banner entries under "001", each with an ad_type, a url
		// and an image.
		OtherConfApp.saveADS(app, "{\"001\":[{\"ad_type\":\"inner\",\"url\":\"" + base + "/page/b1\",\"img\":\"" + base
				+ "/img/b1.png\"},{\"ad_type\":\"outer\",\"url\":\"" + base + "/page/b2\",\"img\":\"" + base + "/img/b2.png\"}]}");
		// the dial tab alone: in the tab host its own start-up ads_conf would race to replace these two ads
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// commitNow creates the fragment's views at once, so the banner can be read on the next
		// line.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, new DialFragment()).commitNow();
		ViewGroup banner = host.findViewById(R.id.ad_dailpad);
		assertEquals(View.VISIBLE, banner.getVisibility());
		ViewFlipper pages = (ViewFlipper) banner.getChildAt(0);
		assertEquals(2, pages.getChildCount());
		assertEquals(0, pages.getDisplayedChild());
		// The banner advances every 3 s and wraps after its two pages: 0, then 1, then 0 again.
		idle(3000);
		assertEquals(1, pages.getDisplayedChild());
		idle(3000);
		assertEquals(0, pages.getDisplayedChild());
		// Drains any starts left over, so the next start read comes from the banner tap.
		while (next() != null)
			;
		// A down and an up 50 ms apart make a tap. It opens the page currently displayed, page 0,
		// whose url is b1.
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
		Intent ad = next();
		assertEquals(WebViewActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals(base + "/page/b1", ad.getStringExtra("url"));
	}

	/** A new registration starts the tour; each tip lets a tap in its hole through to the screen beneath. */
	@Test
	@Config(qualifiers = PHONE)
	public void tourStartsFromRegistration() throws Exception {
		// The selected tab is a static field, so reflection resets it to the dial tab before the
		// main screen is built.
		Field tab = MainTabActivity.class.getDeclaredField("mCurrentSelected");
		tab.setAccessible(true);
		tab.set(null, R.id.tv_dial); // as in a new process
		// The guide starts off (-1). The test then expects registration alone to start the tour.
		OtherConfApp.saveGuide(app, -1);
		String phone = Host.newPhone();
		Activity reg = Robolectric.buildActivity(RegistActivity.class).setup().get();
		((EditText) reg.findViewById(R.id.et_reg_phone)).setText(phone);
		((EditText) reg.findViewById(R.id.et_reg_pwd)).setText("pass123");
		reg.findViewById(R.id.bt_reg_code).performClick();
		assertTrue(Host.waitFor(() -> !reg.findViewById(R.id.bt_reg_code).isEnabled()));
		((EditText) reg.findViewById(R.id.et_reg_code)).setText(Host.smsCode(phone));
		// Drains earlier starts so that nextIntent finds the start made by registering.
		while (next() != null)
			;
		reg.findViewById(R.id.bt_reg).performClick();
		ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class,
				AccountJobsTest.nextIntent(reg)).setup();
		MainTabActivity main = c.get();
		TipView tip = main.findViewById(R.id.tip_recharge1);
		// Gives the tip 300 ms of looper time to lay out its goal before the hole is read.
		idle(300);
		tapThrough(main, tip, main.findViewById(R.id.tv_account));
		assertTrue(main.findViewById(R.id.tv_account).isSelected());
		// The account tab's entries move when the balance detail line and the ad picture appear,
		// so the next hole is read only after both have settled.
		assertTrue(Host.waitFor(() -> settled(main)));
		idle(600);
		tapThrough(main, tip, main.findViewById(R.id.tv_acct_about));
		// Pausing the main screen before following to About matches what the system does when
		// another activity opens on top.
		c.pause();
		Activity a = ProfileJobsTest.follow(main, AboutActivity.class);
		TipView about = a.findViewById(R.id.tip_about);
		idle(300);
		tapThrough(a, about, a.findViewById(R.id.tv_guide));
		idle(300);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_guide).getVisibility());
		// The first button tap followed by Back leaves the guide at step 10 with the screen still
		// open. The second tap ends the guide with -1 and hides the tip.
		tapButton(a, about);
		a.onBackPressed();
		assertFalse(a.isFinishing());
		assertEquals(10, OtherConfApp.getGuide(a));
		tapButton(a, about);
		assertEquals(-1, OtherConfApp.getGuide(a));
		assertEquals(View.GONE, about.getVisibility());
		// Back first closes the guide panel and only then finishes About.
		a.onBackPressed();
		assertEquals(View.GONE, a.findViewById(R.id.ll_guide).getVisibility());
		a.onBackPressed();
		assertTrue(a.isFinishing());
		c.resume();
		assertBackWorks(main, tip);
	}

	/** The recharge guide from About, through each tip's hole, ended on the payment-way screen. */
	@Test
	@Config(qualifiers = PHONE)
	public void rechargeGuideThroughTheHoles() throws Exception {
		Host.loggedIn(app, "pass123");
		conf();
		OtherConfApp.saveGuide(app, -1);
		ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class).setup();
		MainTabActivity main = c.get();
		// Switching to dial and back to account makes the account tab load fresh before the wait
		// for it to settle.
		main.findViewById(R.id.tv_dial).performClick();
		main.findViewById(R.id.tv_account).performClick();
		assertTrue(Host.waitFor(() -> settled(main)));
		main.findViewById(R.id.tv_acct_about).performClick();
		c.pause();
		Activity about = ProfileJobsTest.follow(main, AboutActivity.class);
		about.findViewById(R.id.tv_guide).performClick();
		// Choosing the recharge guide closes About and starts the tour on the main screen.
		about.findViewById(R.id.tv_guide_recharge).performClick();
		assertTrue(about.isFinishing());
		c.resume();
		TipView tip = main.findViewById(R.id.tip_recharge1);
		idle(600);
		tapThrough(main, tip, main.findViewById(R.id.tv_acct_recharge));
		c.pause();
		RechargeActivity r = ProfileJobsTest.follow(main, RechargeActivity.class);
		idle(300);
		// The second tip's hole covers the first meal on the recharge screen, and tapping it leads
		// on to the payment-way screen.
		tapThrough(r, r.findViewById(R.id.tip_recharge2), ((ViewGroup) r.findViewById(R.id.llyt_meal)).getChildAt(0));
		idle(300);
		RechargeWayActivity w = ProfileJobsTest.follow(r, RechargeWayActivity.class);
		idle(300);
		tapButton(w, w.findViewById(R.id.tip_recharge4));
		// Only the last tip's button ends the guide, storing -1.
		assertEquals(-1, OtherConfApp.getGuide(w));
		c.resume();
		assertBackWorks(main, tip);
	}

	/** The account tab shows what moves its entries: the balance's detail line and the ad's picture. */
	private static boolean settled(Activity main) {
		// Settled means the detail line is visible and the ad area is either empty or already
		// shows its first picture.
		ViewGroup ads = main.findViewById(R.id.ad_acct).findViewById(R.id.vf_ads);
		return main.findViewById(R.id.tv_acct_detail).getVisibility() == View.VISIBLE
				&& (ads.getChildCount() == 0 || ((android.widget.ImageView) ads.getChildAt(0)).getDrawable() != null);
	}

	/** No tip is left on the main tabs, and Back asks before leaving. */
	private static void assertBackWorks(MainTabActivity main, TipView tip) {
		// After 600 ms any tip has gone. The first Back key press then shows exit_tip rather than
		// leaving.
		idle(600);
		assertEquals(View.GONE, tip.getVisibility());
		long t = android.os.SystemClock.uptimeMillis();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		assertEquals(main.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
	}

	/** Rules: the recharge guide's last tip; only its button ends the guide, with -1. */
	@Test
	public void guideEndSavesMinusOne() throws Exception {
		// Guide step 0, which makes the payment-way screen show its last tip.
		OtherConfApp.saveGuide(app, 0);
		Intent it = new Intent(app, RechargeWayActivity.class).putExtra("paytype", "98,alipay_wallet1")
				.putExtra("goodsid", "101").putExtra("money", 50.0).putExtra("detail", "50元套餐").putExtra("account", "13900000000");
		Activity w = Robolectric.buildActivity(RechargeWayActivity.class, it).setup().get();
		TipView tip = w.findViewById(R.id.tip_recharge4);
		idle(300);
		float[][] g = goal(tip);
		// A tap in the corner and a tap 5 px left of the button, at its vertical centre, are both
		// outside the button. They leave the tip shown, keep step 0 and start nothing.
		tap(w, 1, 1);
		tap(w, g[4][0] - 5, (g[4][1] + g[4][3]) / 2);
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertEquals(0, OtherConfApp.getGuide(w));
		assertNull(next());
		tapButton(w, tip);
		assertEquals(-1, OtherConfApp.getGuide(w));
		assertEquals(View.GONE, tip.getVisibility());

		// two taps in the hole of the last tip: it goes once, and nothing queued runs after that
		OtherConfApp.saveGuide(app, 0);
		Activity again = Robolectric.buildActivity(RechargeWayActivity.class, it).setup().get();
		TipView last = again.findViewById(R.id.tip_recharge4);
		idle(300);
		View way = ((ViewGroup) again.findViewById(R.id.llyt_way)).getChildAt(0);
		// Both taps land before any looper time passes, so the second meets a tip already on its
		// way out. After 600 ms the tip is gone for good.
		tapThrough(again, last, way);
		tapThrough(again, last, way);
		idle(600);
		assertEquals(View.GONE, last.getVisibility());
	}

	/** Rules: DownloadUtil's result codes and what DownloadedActivity shows for each; a failed download says so. */
	@Test
	public void downloadResultCodes() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Both checks return at once: with storage removed the result is RESULT_NOSDCARD, and with
		// storage mounted a name without a scheme gives RESULT_ERRORURL.
		assertEquals(DownloadUtil.RESULT_NOSDCARD, DownloadUtil.getInstace().startDownload("http://localhost/a.apk", null));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(DownloadUtil.RESULT_ERRORURL, DownloadUtil.getInstace().startDownload("yic-1.1.apk", null));
		// Each pair is a result code and the message DownloadedActivity shows for it. OK on that
		// dialog finishes the screen.
		int[][] cases = { { DownloadUtil.RESULT_NOSDCARD, R.string.no_sdcard }, { DownloadUtil.RESULT_ERRORURL, R.string.download_err } };
		for (int[] c : cases) {
			Activity d = Robolectric.buildActivity(DownloadedActivity.class,
					new Intent(app, DownloadedActivity.class).putExtra("result", c[0])).setup().get();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(texts(dialog).contains(app.getString(c[1])));
			assertFalse(d.isFinishing());
			button(dialog, R.string.com_ok).performClick();
			assertTrue(d.isFinishing());
		}
		Activity done = Robolectric.buildActivity(DownloadedActivity.class,
				new Intent(app, DownloadedActivity.class).putExtra("result", DownloadUtil.RESULT_SUCCESS)).setup().get();
		// A success result finishes the screen at once, without a dialog.
		assertTrue(done.isFinishing());
		while (next() != null) // what the success screen opened of an earlier test's download
			;
		// a name without a dot, asked for twice while it runs: one download; then again over a part of it
		String base = System.getProperty("yx.http_url");
		File saved = null;
		// The first pass downloads into an empty place. The second writes "old" over the file the
		// first pass saved, so the download has to replace that content. saved is read only when
		// old is set, by which point the first pass has assigned it.
		for (String old : new String[] { null, "old" }) {
			if (old != null)
				java.nio.file.Files.write(saved.toPath(), old.getBytes());
			// Both starts report RESULT_SUCCESS, yet assertNull below requires that only one
			// ACTION_VIEW start comes of them.
			for (int i = 0; i < 2; i++)
				assertEquals(DownloadUtil.RESULT_SUCCESS, DownloadUtil.getInstace().startDownload(base + "/download/yic", null));
			assertTrue(Host.waitFor(() -> {
				idle(100);
				return shadowOf(app).peekNextStartedActivity() != null;
			}));
			// The real sleep and the idle give a possible second download time to finish before
			// the test asserts that it started nothing.
			Thread.sleep(300);
			idle(600);
			saved = new File(next().getData().getPath());
			assertNull(next());
			assertEquals("<html><body>download/yic</body></html>", new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8"));
		}
		// the connection drops partway, or no such file
		for (String url : new String[] { base + "/download/cut.apk", base + "/nothing.apk" }) {
			// Starting still returns RESULT_SUCCESS. The failure, whether a dropped connection or
			// a missing file, arrives later as a start carrying RESULT_ERRORURL.
			assertEquals(DownloadUtil.RESULT_SUCCESS, DownloadUtil.getInstace().startDownload(url, null));
			assertTrue(Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
			assertEquals(DownloadUtil.RESULT_ERRORURL, next().getIntExtra("result", -1));
		}
		// a plug-in jar cut short is not kept as whole, and a second tap loads it again
		View item = android.view.LayoutInflater.from(app).inflate(R.layout.item_gridview_find, null);
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			// Both attempts show find_loadjar_error, so the cut-short jar from the first attempt
			// does not make the second skip its download.
			DynamicManager.loadjar(item, base + "/download/cut.jar");
			assertTrue(Host.waitFor(() -> app.getString(R.string.find_loadjar_error).equals(ShadowToast.getTextOfLatestToast())));
		}
		assertNull(next());
	}

	// ---- helpers

	private void conf() {
		// Fetches and saves the config, then checks that the wap address is now present.
		Object[] got = new Object[1];
		new ConfProtocol(UserConfApp.getUid(app), callback(got)).send();
		assertTrue(Host.waitFor(() -> got[0] != null));
		assertNotNull(OtherConfApp.getWapUrl(app));
	}

	/**
	 * Records any outcome in got[0]. A null success is stored as the string "null", so waiting on
	 * got[0] != null still ends.
	 */
	private static <T> IProviderCallback<T> callback(Object[] got) {
		return new IProviderCallback<T>() {
			public void onSuccess(T r) {
				got[0] = r == null ? "null" : r;
			}

			public void onFailed(int code, String msg, Object o) {
				got[0] = "failed " + code;
			}

			public void onCancel() {
				got[0] = "cancel";
			}
		};
	}

	/**
	 * Consumes the next start recorded by the application shadow from any screen, or returns null
	 * once none remain. peekNextStartedActivity reads without consuming.
	 */
	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Advances the main looper's clock by ms and runs every task that falls due, which moves
	 * countdowns, flips and long presses forward.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Every TextView text in the dialog's view tree, collected depth first.
	 */
	private static List<String> texts(Dialog d) {
		List<String> out = new ArrayList<String>();
		collect(d.getWindow().getDecorView(), out, null);
		return out;
	}

	/**
	 * The first view whose whole text equals the string. If none matches, get(0) throws and the
	 * test fails.
	 */
	private static View button(Dialog d, int textRes) {
		List<View> hits = new ArrayList<View>();
		collect(d.getWindow().getDecorView(), hits, d.getContext().getString(textRes));
		return hits.get(0);
	}

	@SuppressWarnings("unchecked")
	private static void collect(View v, List<?> out, String find) {
		if (v instanceof TextView) {
			String t = ((TextView) v).getText().toString();
			if (find == null)
				((List<String>) out).add(t);
			else if (find.equals(t))
				((List<View>) out).add(v);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out, find);
	}

	/** Where the tip view drew its shades and button (the user sees them). */
	private static float[][] goal(TipView tip) throws Exception {
		// Reads TipView's private goal array. The code here uses each row as left, top, right,
		// bottom: rows 1 to 3 as the shades and row 4 as the button.
		Field f = TipView.class.getDeclaredField("goal");
		f.setAccessible(true);
		return (float[][]) f.get(tip);
	}

	/** A touch inside the tip's hole (as drawn) on the part of the target the user sees. */
	private static void tapThrough(Activity a, TipView tip, View target) throws Exception {
		float[][] g = goal(tip);
		int[] at = new int[2];
		tip.getLocationInWindow(at);
		// The hole's edges come from the shades' edges, shifted by the tip's position in the
		// window so that they are in window coordinates.
		Rect hole = new Rect((int) g[1][0] + at[0], (int) g[1][3] + at[1], (int) g[2][0] + at[0], (int) g[3][1] + at[1]);
		Rect seen = new Rect();
		assertTrue(target.getGlobalVisibleRect(seen));
		// intersect shrinks hole to its overlap with the visible target, so the tap at its centre
		// lands both in the hole and on the target.
		assertTrue(hole + " misses " + seen, hole.intersect(seen));
		touch(a, hole.exactCenterX(), hole.exactCenterY());
	}

	/** A finger tap on the screen at x, y; then the tip's next layout pass. */
	private static void tap(Activity a, float x, float y) {
		touch(a, x, y);
		// 300 ms lets the tip run its next layout pass after the tap.
		idle(300);
	}

	/** A finger tap on the screen at x, y; what it clicks runs, no time passes. */
	private static void touch(Activity a, float x, float y) {
		// Down at 0 and up at 50 ms event time make a tap, well short of a long press. idle then
		// runs the resulting click without advancing the clock.
		View screen = a.getWindow().getDecorView();
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tapButton(Activity a, TipView tip) throws Exception {
		float[][] g = goal(tip);
		// x is midway between the button's left edge and the lesser of its right edge and 20 px
		// inside shade 2's right edge. y is the button's vertical centre.
		tap(a, (g[4][0] + Math.min(g[4][2], g[2][2] - 20)) / 2, (g[4][1] + g[4][3]) / 2);
	}
}
