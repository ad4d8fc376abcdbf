/*
 * Checks the rules beneath the payment screens one at a time: the card form's input checks and
 * shortfall dialog, the message each Alipay result status posts, PayResult parsing, and how a
 * settings answer is saved and restarts the SIP agent. Where it can, a test calls the code
 * directly instead of going through screens, for example feeding built JSON to
 * ConfProtocol.onResponse or calling AlipayEngine.pay with a freshly generated key. texts flattens
 * a dialog's view tree into one string so its message can be matched. Host.billing is switched on
 * only inside a try block and always switched back off.
 */
package com.jalderix.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.jalderix.mobile.activity.RechargeCardActivity;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.app.SipConfApp;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.protocol.ConfProtocol;
import com.jalderix.mobile.protocol.pojo.PayPojo;
import com.jalderix.yic.R;
import com.quabevia.pay.alipay.AlipayEngine;
import com.quabevia.pay.alipay.PayResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.sytsip.sytsua.sytsua;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the payment jobs rest on: card checks and shortfall, Alipay results, saving the online settings. */
@RunWith(HostedRunner.class)
public class PayRulesTest {

	/** All the texts a dialog shows. */
	static String texts(View v) {
		// Walks the tree depth first. A TextView, which includes buttons, gives its text plus a
		// newline. A ViewGroup gives its children's texts in order. Any other view gives an empty
		// string.
		if (v instanceof TextView)
			return ((TextView) v).getText() + "\n";
		StringBuilder sb = new StringBuilder();
		// The instanceof test in the loop condition ends a plain View at once, before any cast.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	@Test
	public void cardChecksAndShortfall() {
		// The clicks below meet the checks in this order: card type, then number, then password;
		// each failing check shows its own toast.
		Context ctx = RuntimeEnvironment.getApplication();
		Host.loggedIn(ctx, "secret1");
		// The Intent carries what the way screen would send: card type, goods id 101, a money
		// value of 50.0 and the account.
		Intent it = new Intent(ctx, RechargeCardActivity.class).putExtra("cardType", "cmcc_direct")
				.putExtra("goodsid", "101").putExtra("money", 50.0).putExtra("account", UserConfApp.getUid(ctx));
		RechargeCardActivity card = Robolectric.buildActivity(RechargeCardActivity.class, it).setup().get();
		EditText num = card.findViewById(R.id.et_carnum).findViewById(R.id.et_clear);
		EditText pwd = card.findViewById(R.id.et_cardpwd).findViewById(R.id.et_clear);
		Spinner value = card.findViewById(R.id.spinner1);
		View charge = card.findViewById(R.id.bt_charge);
		charge.performClick();
		assertEquals(card.getString(R.string.check_card_type), ShadowToast.getTextOfLatestToast());
		value.setSelection(3); // a 30 yuan card for 50 yuan: warned at once
		// Idling the main looper runs the spinner's queued selection callback, which is what shows
		// the warning dialog.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(card.getString(R.string.rechange_tip3)));
		charge.performClick();
		assertEquals(card.getString(R.string.cardnum_null), ShadowToast.getTextOfLatestToast());
		num.setText("1 2");
		charge.performClick();
		assertEquals(card.getString(R.string.cardnum_too_short), ShadowToast.getTextOfLatestToast());
		// The number field groups digits in fours as they are typed, so 123456789 reads back as
		// 1234 5678 9.
		num.setText("123456789");
		assertEquals("1234 5678 9", num.getText().toString());
		charge.performClick();
		assertEquals(card.getString(R.string.password_null), ShadowToast.getTextOfLatestToast());
		pwd.setText("12");
		charge.performClick();
		assertEquals(card.getString(R.string.password_too_short), ShadowToast.getTextOfLatestToast());

		// paid with a card worth less: the page stays and tells the shortfall; a card worth enough closes it
		Host.billing(true);
		// Billing is switched off in finally, so a failed assertion cannot leave it on for later
		// tests.
		try {
			pwd.setText("87654321");
			charge.performClick();
			assertTrue(Host.waitFor(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast())));
			Dialog tip = ShadowDialog.getLatestDialog();
			assertTrue(tip.isShowing() && !card.isFinishing());
			// The dialog text is rechange_tip, then 20.0, then rechange_tip2: the 50.0 price minus
			// the 30 yuan card at index 3. The trailing newline comes from texts.
			assertTrue(texts(tip.getWindow().getDecorView()).contains(
					card.getString(R.string.rechange_tip) + "20.0" + card.getString(R.string.rechange_tip2) + "\n"));
			// After a partial payment the number field is emptied, so the next try has to type it
			// again.
			assertEquals("", num.getText().toString());
			// Index 1 selects a card value that covers the price, so this payment finishes the
			// page.
			value.setSelection(1);
			num.setText("12345678");
			pwd.setText("87654321");
			charge.performClick();
			assertTrue(Host.waitFor(card::isFinishing));
		} finally {
			Host.billing(false);
		}
	}

	@Test
	public void alipayResults() throws Exception {
		// A bare Activity built only to onCreate is enough as the context for AlipayEngine.pay.
		Activity act = Robolectric.buildActivity(Activity.class).create().get();
		PayPojo order = new PayPojo();
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		// A fresh 1024-bit RSA private key, Base64 of its PKCS#8 bytes, gives pay a real key to
		// sign the order with.
		order.privateKey = Base64.getEncoder().encodeToString(gen.generateKeyPair().getPrivate().getEncoded());
		order.orderid = "YX1";
		List<Object> got = new ArrayList<Object>();
		// The main-looper Handler stores each message's obj, so got grows by one entry for each
		// pay call.
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				got.add(msg.obj);
			}
		};
		String[] raw = { "resultStatus={9000};memo={};result={success=\"true\"}", "resultStatus={8000};memo={};result={}",
				"resultStatus={4000};memo={系统繁忙};result={}" };
		// Paired by index with raw: status 9000 expects pay_success, 8000 expects pay_sure and
		// 4000 expects pay_fail.
		int[] want = { R.string.pay_success, R.string.pay_sure, R.string.pay_fail };
		for (int i = 0; i < raw.length; i++) {
			PayTask.setNextResult(raw[i]);
			AlipayEngine.pay(act, order, "50元套餐", "50元套餐", "50.00", "http://127.0.0.1/n", h);
			// n copies i so the wait's lambda captures an effectively final value.
			int n = i + 1;
			assertTrue(Host.waitFor(() -> got.size() == n));
			assertEquals(act.getString(want[i]), got.get(i));
		}
		// PayResult takes the text inside each key's braces: result gives success="true", an empty
		// memo={} gives an empty string, and null or text with no resultStatus gives a null
		// status.
		PayResult r = new PayResult(raw[0]);
		assertEquals("success=\"true\"", r.getResult());
		assertEquals("", r.getMemo());
		assertNull(new PayResult(null).getResultStatus());
		assertNull(new PayResult("garbage").getResultStatus());
	}

	/**
	 * Format arguments in order: code, etag number, wifitoggle, sip_proxy, sip_proxy_bk and
	 * sip_port. For example, code 0, number 2, "1", "p.local", "bk1.local,bk2.local", 5060 gives
	 * etag e2 and port 5060.
	 */
	static final String CONF = "{\"code\":%d,\"msg\":\"\",\"etag\":\"e%d\",\"data\":{\"explain_url\":\"http://h/explain\",\"cs_phone\":\"4000\","
			+ "\"direct_dial\":\"y\",\"wifitoggle\":\"%s\",\"sip_proxy\":\"%s\",\"sip_proxy_bk\":\"%s\",\"sip_port\":%d,"
			+ "\"sip_realm\":\"r\",\"sip_protocol\":\"udp\",\"sip_exiire\":300},\"goods\":[{\"goodsid\":\"1\"}],"
			+ "\"dial_msg\":{\"c486\":\"busy\"}}";

	@Test
	public void confSaving() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Saves an account, because the registration checked later is this uid, then @server, then
		// :port.
		UserConfApp.saveAccount(ctx, "13900000001", "13900000001", "pwd123");
		// refused answer: nothing saved
		new ConfProtocol("13900000001", null).onResponse(String.format(CONF, 1, 1, "1", "p.local", "", 5060));
		// The server stays empty, so the nonzero code saved nothing.
		assertEquals("", SipConfApp.getServer(ctx));
		// a backup proxy from the list is used, and the agent registers on it
		new ConfProtocol("13900000001", null).onResponse(String.format(CONF, 0, 2, "1", "p.local", "bk1.local,bk2.local", 5060));
		String server = SipConfApp.getServer(ctx);
		// Either backup may be picked, so both are accepted; p.local is not used while a backup
		// list is given.
		assertTrue(server, server.equals("bk1.local") || server.equals("bk2.local"));
		assertEquals("13900000001@" + server + ":5060", sytsua.getRegistration());
		assertEquals("http://h/explain", OtherConfApp.getExplainUrl(ctx));
		// direct_dial "y" and wifitoggle "1" both read back as true; wifitoggle "0" reads back as
		// false further down.
		assertTrue(OtherConfApp.getOpenDirect(ctx) && OtherConfApp.getWifiToggle(ctx));
		assertEquals("[{\"goodsid\":\"1\"}]", OtherConfApp.getGoods(ctx));
		assertTrue(OtherConfApp.getDialMsg(ctx).contains("busy"));
		assertEquals("e2", OtherConfApp.getConfEtag(ctx));
		// same server: saved but the agent is not started again; a short backup value is ignored
		new ConfProtocol("13900000001", null).onResponse(String.format(CONF, 0, 3, "0", server, "x", 5070));
		assertEquals(server, SipConfApp.getServer(ctx));
		assertEquals(5070, SipConfApp.getPort(ctx));
		// The port is saved as 5070, but the registration still shows 5060, which proves the agent
		// was not registered again.
		assertEquals("13900000001@" + server + ":5060", sytsua.getRegistration());
		assertTrue(!OtherConfApp.getWifiToggle(ctx));
		// a new server starts it again
		new ConfProtocol("13900000001", null).onResponse(String.format(CONF, 0, 4, "0", "p.local", "", 5070));
		// p.local differs from the saved server, so the agent registers again, now with the saved
		// port 5070.
		assertEquals("13900000001@p.local:5070", sytsua.getRegistration());
	}
}
