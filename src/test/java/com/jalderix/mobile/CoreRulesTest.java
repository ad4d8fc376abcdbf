/*
 * Checks the helpers the account jobs rest on: PhoneUtil's number parsing and formatting, and
 * Encrypt's MD5 and RC4 against fixed vectors. It also checks how RegCodeProtocol reports a failed
 * request through IProviderCallback, and NotificationCenter's threading and unsubscribe rules. The
 * provider test swaps the saved HTTP URL and the active network, and puts both back so later tests
 * see the usual setup.
 */
package com.jalderix.mobile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.jalderix.mobile.app.SystemConfApp;
import com.jalderix.mobile.protocol.BasePostEntityProvider;
import com.jalderix.mobile.protocol.RegCodeProtocol;
import com.jalderix.mobile.protocol.pojo.BasePojo;
import com.jalderix.mobile.util.Encrypt;
import com.jalderix.mobile.util.PhoneUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules the account jobs rest on: number checks, MD5/RC4, the post provider's failures, event delivery. */
@RunWith(HostedRunner.class)
public class CoreRulesTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void phoneNumberChecks() {
		// isMobile drops a +86, 0086 or 86 prefix and any spaces, dashes or brackets, and returns
		// the 11 digits; a 129 prefix or only 10 digits give null.
		assertEquals("13912345678", PhoneUtil.isMobile("+86 139-1234-5678"));
		assertEquals("13912345678", PhoneUtil.isMobile("0086(139)12345678"));
		assertEquals("13912345678", PhoneUtil.isMobile("8613912345678"));
		assertNull(PhoneUtil.isMobile("12912345678"));
		assertNull(PhoneUtil.isMobile("1391234567"));
		assertNull(PhoneUtil.isMobile(null));

		// isMobilePhone takes only a bare 11-digit string, so spaces or a twelfth digit fail.
		assertTrue(PhoneUtil.isMobilePhone("19912345678"));
		assertFalse(PhoneUtil.isMobilePhone("139 1234 5678"));
		assertFalse(PhoneUtil.isMobilePhone("139123456789"));
		assertFalse(PhoneUtil.isMobilePhone(null));

		// A local number needs a leading 0 followed by a non-zero digit and enough digits;
		// "012345" is too short.
		assertTrue(PhoneUtil.isLocalPhone("01012345678"));
		assertTrue(PhoneUtil.isLocalPhone("0755123456"));
		assertFalse(PhoneUtil.isLocalPhone("0012345678"));
		assertFalse(PhoneUtil.isLocalPhone("012345"));
		assertFalse(PhoneUtil.isLocalPhone(null));

		// Digits are grouped 3-4-4, a partial number is grouped as far as it goes, and null gives
		// "".
		assertEquals("139 1234 5678", PhoneUtil.phoneSubsection("13912345678"));
		assertEquals("139", PhoneUtil.phoneSubsection("139"));
		assertEquals("139 1", PhoneUtil.phoneSubsection("1391"));
		assertEquals("", PhoneUtil.phoneSubsection(null));

		// filterNumber removes brackets, spaces and dashes, but keeps a leading 86.
		assertEquals("01012345678", PhoneUtil.filterNumber("(010) 1234-5678"));
		assertEquals("8612345", PhoneUtil.filterNumber("8612345"));
		assertNull(PhoneUtil.filterNumber(null));

		// The carrier comes from the three-digit prefix; an unknown prefix and null both give "".
		assertEquals("cmcc", PhoneUtil.checkISP("139"));
		assertEquals("cu", PhoneUtil.checkISP("186"));
		assertEquals("ct", PhoneUtil.checkISP("189"));
		assertEquals("", PhoneUtil.checkISP("100"));
		assertEquals("", PhoneUtil.checkISP(null));
	}

	@Test
	public void md5AndRc4KnownVectors() {
		// The output is lowercase hex, and the non-ASCII case ties the result to the byte encoding
		// Encrypt uses.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Encrypt.getMD5Str(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Encrypt.getMD5Str("abc"));
		assertEquals("02754f84fcc0ee6a756bcd1983f674ad", Encrypt.getMD5Str("网络电话"));

		// decry_RC4 takes the ciphertext as hex in either letter case, and the last case has a
		// non-ASCII key and plaintext.
		assertEquals("Plaintext", Encrypt.decry_RC4("BBF316E8D940AF0AD3", "Key"));
		assertEquals("pedia", Encrypt.decry_RC4("1021bf0420", "Wiki"));
		assertEquals("Attack at dawn", Encrypt.decry_RC4("4543cb48deea40ac797757fb1333", "Secret"));
		assertEquals("密码abc", Encrypt.decry_RC4("68b2ad17b0669acf95", "钥匙"));
	}

	@Test
	public void postProviderFailsWithMinus6AndAllowsNoCallback() throws Exception {
		// On failure the callback adds the code and then the thread it ran on, so two entries mean
		// one failure was reported.
		List<Object> got = new ArrayList<Object>();
		IProviderCallback<BasePojo> cb = new IProviderCallback<BasePojo>() {
			@Override
			public void onSuccess(BasePojo result) {
				got.add(result);
			}

			@Override
			public void onFailed(int code, String msg, Object obj) {
				got.add(code);
				got.add(Thread.currentThread());
			}

			@Override
			public void onCancel() {
				got.add("cancel");
			}
		};
		// backend unreachable, no reserve to switch to
		String url = SystemConfApp.getHttpUrl(ctx);
		// closedUrl gives a backend address that cannot be reached.
		SystemConfApp.saveHttpUrl(ctx, AccountJobsTest.closedUrl());
		new RegCodeProtocol(Host.newPhone(), cb).send();
		assertTrue(Host.waitFor(() -> got.size() == 2));
		assertEquals(-6, got.get(0));
		// The failure is delivered on the main thread even though the request runs elsewhere.
		assertSame(Looper.getMainLooper().getThread(), got.get(1));
		SystemConfApp.saveHttpUrl(ctx, url);

		// no network at all
		got.clear();
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = cm.getActiveNetworkInfo();
		// With no active network the failure code is the same -6.
		shadowOf(cm).setActiveNetworkInfo(null);
		new RegCodeProtocol(Host.newPhone(), cb).send();
		assertTrue(Host.waitFor(() -> got.size() == 2));
		assertEquals(-6, got.get(0));
		shadowOf(cm).setActiveNetworkInfo(active);

		// no callback: the request is still made and the main thread gets nothing that fails
		String phone = Host.newPhone();
		// A null callback is allowed; the request still goes out.
		new RegCodeProtocol(phone, null).send();
		// Waits until the server holds a six-digit code for the phone and no thread is still in
		// provider code, then runs the main looper; the test fails if any queued work throws.
		assertTrue(Host.waitFor(() -> Host.smsCode(phone).matches("\\d{6}") && providersDone()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** No worker is inside a provider's request. */
	private static boolean providersDone() {
		// Any stack frame whose class name starts with BasePostEntityProvider's name, its own or a
		// nested class, counts as a request still running.
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement f : e.getValue())
				if (f.getClassName().startsWith(BasePostEntityProvider.class.getName()))
					return false;
		return true;
	}

	/**
	 * Events are keyed by their class, so this type keeps the test's deliveries apart from the
	 * app's.
	 */
	static class Ping {
	}

	@Test
	public void notificationsReachMainThreadAndStopOnUnsubscribe() throws Exception {
		NotificationCenter center = NotificationCenter.defaultCenter();
		List<String> log = new ArrayList<String>();
		Subscriber<Ping> second = e -> log.add("second " + (Looper.myLooper() == Looper.getMainLooper()));
		Subscriber<Ping> first = new Subscriber<Ping>() {
			@Override
			public void onEvent(Ping e) {
				log.add("first " + (Looper.myLooper() == Looper.getMainLooper()));
				// second is removed before its turn in this same delivery, and then first removes
				// itself.
				center.unsubscribe(Ping.class, second);
				center.unsubscribe(Ping.class, this);
			}
		};
		center.subscriber(Ping.class, first);
		center.subscriber(Ping.class, second);
		center.subscriber(Ping.class, first);

		// A publish from a worker thread delivers nothing until the main looper runs.
		Thread worker = new Thread(() -> center.publish(new Ping()));
		worker.start();
		worker.join();
		assertTrue(log.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		// first (once) unsubscribed second during the delivery: second is skipped
		assertEquals(List.of("first true"), log);

		// Both subscribers are gone, so this publish reaches no one.
		center.publish(new Ping());
		assertEquals(List.of("first true"), log);

		center.subscriber(Ping.class, second);
		// A publish on the main thread is delivered before it returns.
		center.publish(new Ping());
		assertEquals(List.of("first true", "second true"), log);
		// Removes the last subscriber so the default center carries nothing into later tests.
		center.unsubscribe(Ping.class, second);
	}
}
