/*
 * Drives the account tab, package recharge and flow recharge screens end to end under Robolectric
 * against the backend reached through Host. Each test logs in, builds real activities, clicks
 * views by id and reads labels through the two text helpers. It checks started screens through the
 * Intents recorded by shadowOf. Backend answers arrive asynchronously, so every check that depends
 * on one polls with Host.waitFor. Shared static state, such as OtherConfApp.moneyPojo and the
 * recorded toasts, is cleared before the step that reads it, so a value left by an earlier test
 * cannot satisfy a check.
 */
package com.jalderix.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.jalderix.mobile.activity.FlowActivity;
import com.jalderix.mobile.activity.MainTabActivity;
import com.jalderix.mobile.activity.RechargeActivity;
import com.jalderix.mobile.activity.RechargeCardActivity;
import com.jalderix.mobile.activity.RechargeWayActivity;
import com.jalderix.mobile.activity.WebViewActivity;
import com.jalderix.mobile.app.ADManager;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.protocol.ConfProtocol;
import com.jalderix.mobile.util.Encrypt;
import com.jalderix.yic.R;
import com.quabevia.framework.app.AppConfigure;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account tab, recharge and flow recharge. */
@RunWith(HostedRunner.class)
public class PayJobsTest {

	/**
	 * Finds the view under root and casts it to TextView, so a wrong id fails with
	 * NullPointerException and a non-text view fails with ClassCastException, either one stopping
	 * the test at that line.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Searches from the window's decor view, so views that belong to fragments inside the activity
	 * are found too.
	 */
	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The account tab. */
	@Test
	public void accountTab() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// Logs in and returns the phone number used as the account, which is expected later in the
		// uid label.
		String phone = Host.loggedIn(ctx, "secret1");
		// Rebinds ImageLoader to this test's Application, so the ad image lands in the image
		// folder checked below.
		ProfileJobsTest.freshImageLoader();
		// Cleared so that no balance cached by an earlier test can fill the label checked below.
		OtherConfApp.moneyPojo = null;
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// the start-up requests save the ads and fetch the "009" image
		assertTrue(Host.waitFor(() -> OtherConfApp.getADS(ctx).contains("009")));
		// Reads the image URL of the first "009" entry from the saved ads JSON. ADManager.generate
		// turns that URL into the cache file name that the next wait looks for.
		String img = new JSONObject(OtherConfApp.getADS(ctx)).getJSONArray("009").getJSONObject(0).getString("img");
		assertTrue(Host.waitFor(() -> new File(AppConfigure.getDir("image"), ADManager.getInstance().generate(img)).exists()));
		main.findViewById(R.id.tv_dial).performClick();
		main.findViewById(R.id.tv_account).performClick();
		// The account tab's views exist only after that tab is chosen, so the wait first checks
		// that the balance view is there at all.
		assertTrue(Host.waitFor(() -> main.findViewById(R.id.tv_acct_balance) != null
				&& text(main, R.id.tv_acct_balance).equals("余额：10.00元")));
		assertTrue(text(main, R.id.tv_acct_uid).contains(phone));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_acct_detail).getVisibility());
		// The notice count label shows one notice before the notice list is opened.
		assertTrue(Host.waitFor(() -> text(main, R.id.tv_acct_notice).equals("公告（1）")));
		main.findViewById(R.id.tv_acct_notice).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_acct_notices).getVisibility());
		assertTrue(text(main, R.id.tv_acct_notices).contains("充值送话费活动进行中"));

		ViewGroup ads = main.findViewById(R.id.vf_ads);
		assertEquals(View.VISIBLE, main.findViewById(R.id.ad_acct).getVisibility());
		// Clicking the first page of the ad flipper opens WebViewActivity with the ad's link in
		// the "url" extra.
		ads.getChildAt(0).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").endsWith("/page/ad9"));

		// Only the started Intent is checked; RechargeActivity itself is not built here.
		main.findViewById(R.id.tv_acct_recharge).performClick();
		assertEquals(RechargeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Recharge by card and by Alipay. */
	@Test
	public void recharge() {
		Context ctx = RuntimeEnvironment.getApplication();
		String phone = Host.loggedIn(ctx, "secret1");
		// Billing is set before any screen is built; PayRulesTest switches it on only inside a try
		// block and back off in finally.
		Host.billing(false);
		RechargeActivity list = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		assertEquals(phone, text(list, R.id.et_account));
		// Clicking the failure row asks for the package list again; the wait passes once two
		// package rows have replaced that row.
		list.findViewById(R.id.tv_mealfail).performClick();
		ViewGroup meals = list.findViewById(R.id.llyt_meal);
		assertTrue(Host.waitFor(() -> meals.getChildCount() == 2 && meals.findViewById(R.id.tv_mealfail) == null));
		assertEquals("￥50", text(meals.getChildAt(0), R.id.tv_money));
		// The first row is the 50 yuan package; follow builds RechargeWayActivity from the Intent
		// this click started.
		meals.getChildAt(0).performClick();
		RechargeWayActivity way = ProfileJobsTest.follow(list, RechargeWayActivity.class);
		assertEquals("50元套餐　￥50.00", text(way, R.id.tv_way_detail));
		ViewGroup ways = way.findViewById(R.id.llyt_way);
		// A package offers four payment ways: index 0 is the card, used by payByCard, and index 3
		// is Alipay; flow goods get only two ways.
		assertEquals(4, ways.getChildCount());

		// The first try comes before the card is issued, so the backend refuses it and the card
		// screen stays open.
		RechargeCardActivity card = payByCard(way);
		assertTrue(Host.waitFor(() -> "充值卡无效或余额不足，充值失败".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(card.isFinishing());
		// an issued card of 30 yuan: credited once, then refused
		Host.post("stub/card", "cardno", "12345678", "cardpwd", "87654321", "fen", "3000");
		// The same card is paid twice. The first answer closes the screen and the second leaves it
		// open. answer is the loop variable, which the wait's lambda may capture because it is
		// effectively final.
		for (String answer : new String[] { "充值成功", "该充值卡已使用" }) {
			card = payByCard(way);
			assertTrue(Host.waitFor(() -> answer.equals(ShadowToast.getTextOfLatestToast())));
			assertEquals(answer.equals("充值成功"), card.isFinishing());
			// Both times the balance is 40.00: the 10.00 seen on the account tab plus the card's
			// 3000 fen (30.00). This proves the card was credited once only.
			assertTrue(Host.post("money", "uid", phone, "pwd", Encrypt.getMD5Str("secret1")).contains("\"balance\":\"40.00\""));
		}

		// Alipay: the order comes from the backend, the Alipay stand-in answers unpaid
		ways.getChildAt(3).performClick();
		// The unpaid answer turns into the pay_fail toast; after that the order string handed to
		// PayTask is checked.
		assertTrue(Host.waitFor(() -> way.getString(R.string.pay_fail).equals(ShadowToast.getTextOfLatestToast())));
		String order = PayTask.getLastOrderInfo();
		// The order string is also the assertion message, so a failure prints the whole order,
		// which must carry the 50.00 fee and a trade number starting with YX.
		assertTrue(order, order.contains("total_fee=\"50.00\"") && order.contains("out_trade_no=\"YX"));
	}

	/** The app's own recharge card, number 12345678 and password 87654321, on the card screen. */
	private static RechargeCardActivity payByCard(RechargeWayActivity way) {
		((ViewGroup) way.findViewById(R.id.llyt_way)).getChildAt(0).performClick();
		// Each call opens a new RechargeCardActivity from the card way's Intent, so callers check
		// the instance returned, not an earlier one.
		RechargeCardActivity card = ProfileJobsTest.follow(way, RechargeCardActivity.class);
		((EditText) card.findViewById(R.id.et_carnum).findViewById(R.id.et_clear)).setText("12345678");
		((EditText) card.findViewById(R.id.et_cardpwd).findViewById(R.id.et_clear)).setText("87654321");
		// Clears recorded toasts so that a toast from an earlier attempt cannot satisfy the
		// caller's wait.
		ShadowToast.reset();
		card.findViewById(R.id.bt_charge).performClick();
		return card;
	}

	/** Flow recharge. */
	@Test
	public void flowRecharge() {
		Context ctx = RuntimeEnvironment.getApplication();
		String phone = Host.loggedIn(ctx, "secret1");
		// Sends the settings request directly, so the flow goods are saved before FlowActivity
		// reads them when it is created.
		new ConfProtocol(UserConfApp.getUid(ctx), null).send();
		assertTrue(Host.waitFor(() -> OtherConfApp.getFlowGoods(ctx).length() > 0));
		FlowActivity flow = Robolectric.buildActivity(FlowActivity.class).setup().get();
		// The operator label and the single goods row both follow the logged-in number.
		assertEquals(ctx.getString(R.string.cmcc), text(flow, R.id.tv_isp));
		ListView goods = flow.findViewById(R.id.lv_flow_item);
		assertEquals(1, goods.getAdapter().getCount());
		// The click starts RechargeWayActivity with goods id 201, the account and the isflow flag;
		// that same Intent then builds the way screen, which shows two ways.
		goods.performItemClick(null, 0, 0);
		Intent it = shadowOf(flow).getNextStartedActivity();
		assertEquals(RechargeWayActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("201", it.getStringExtra("goodsid"));
		assertEquals(phone, it.getStringExtra("account"));
		assertTrue(it.getBooleanExtra("isflow", false));
		RechargeWayActivity way = Robolectric.buildActivity(RechargeWayActivity.class, it).setup().get();
		assertEquals(2, ((ViewGroup) way.findViewById(R.id.llyt_way)).getChildCount());
		// a whole number pasted over it: its own operator and goods
		((EditText) flow.findViewById(R.id.et_phone)).setText("18600001111");
		// Setting the text alone updates the operator label, which is asserted with no wait.
		assertEquals(ctx.getString(R.string.cu), text(flow, R.id.tv_isp));
		goods.performItemClick(null, 0, 0);
		// The same row now carries goods id 202, the goods for the new number's operator.
		assertEquals("202", shadowOf(flow).getNextStartedActivity().getStringExtra("goodsid"));

		((EditText) flow.findViewById(R.id.et_phone)).setText("1390012");
		goods.performItemClick(null, 0, 0);
		// Each earlier getNextStartedActivity call removed its Intent, so null here means this
		// click started no screen.
		assertEquals(null, shadowOf(flow).getNextStartedActivity());
		assertEquals(ctx.getString(R.string.login_phone_pro), ShadowToast.getTextOfLatestToast());
	}
}
