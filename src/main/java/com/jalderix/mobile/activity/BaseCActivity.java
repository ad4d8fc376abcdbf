/*
 * Handles verification-code requests and reading the code from the SMS. A subclass calls
 * codeCallback with its code button and sends its request with the returned callback. That call
 * also shows the loading dialog, so it belongs right before the send. A code-0 reply starts the
 * button countdown and registers the SMS receiver. The countdown runnable, the button and the
 * receiver are state shared with onDestroy, which stops the one and unregisters the other.
 */
package com.jalderix.mobile.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.widget.TextView;

import com.quabevia.framework.network.http.IProviderCallback;
import com.jalderix.mobile.protocol.pojo.BasePojo;
import com.jalderix.mobile.util.SystemUtil;
import com.jalderix.yic.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A screen that waits for a verification SMS: after addSmsListener() the first run of 4-6 digits
 * in an incoming message goes to onSmsReceiver on the main thread. codeCallback serves the
 * screens' code requests: once the code is sent, the button counts down and the SMS is awaited.
 */
public abstract class BaseCActivity extends BaseActivity {

	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	/**
	 * Matches only digit runs with no digit on either side. In "code 123456." it finds 123456, but
	 * a 7-digit run such as 1234567 gives no match, not its first six digits.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

	private BroadcastReceiver mSmsReceiver;
	private final Handler mHandler = new Handler();
	private TextView mCodeButton;
	/**
	 * Seconds left, 25 at rest. The first tick shows (24), and the button comes back after about
	 * 24 more seconds.
	 */
	private int mTime = 25;
	// the code button counts down, as on the convert page
	private final Runnable mTimer = new Runnable() {
		@Override
		public void run() {
			// At 1 the count resets to 25 for the next request, and the button shows its plain
			// label again.
			if (mTime == 1) {
				mTime = 25;
				mCodeButton.setEnabled(true);
				mCodeButton.setText(getString(R.string.login_code));
			} else {
				mTime--;
				mCodeButton.setEnabled(false);
				mCodeButton.setText(getString(R.string.login_code) + "(" + mTime + ")");
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	/** Gets the verification code read from an SMS. */
	protected abstract void onSmsReceiver(String msg);

	/** Shows the loading dialog and answers a code request made with the returned callback. */
	protected IProviderCallback<BasePojo> codeCallback(TextView codeButton) {
		mCodeButton = codeButton;
		loadingDialog = SystemUtil.createLoadingDialog(this, getString(R.string.getvcode));
		loadingDialog.show();
		return new IProviderCallback<BasePojo>() {
			@Override
			public void onSuccess(BasePojo result) {
				dismissLoading();
				if (result != null) {
					if (result.code == 0) {
						// Only code 0 starts the countdown and the listener. The server's message
						// is shown for every non-null reply, success or not.
						mHandler.post(mTimer);
						addSmsListener();
					}
					showToast(result.msg);
				} else {
					showToast(R.string.net_request_err);
				}
			}

			@Override
			public void onFailed(int code, String msg, Object obj) {
				dismissLoading();
				showToast(code == -6 ? R.string.net_error : R.string.net_request_err);
			}

			@Override
			public void onCancel() {
				dismissLoading();
			}
		};
	}

	protected void addSmsListener() {
		// Registered at most once; later successful requests reuse the same receiver.
		if (mSmsReceiver != null) {
			return;
		}
		// The permission is requested, but registration goes ahead without waiting for the user's
		// answer.
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.RECEIVE_SMS }, 0);
		}
		mSmsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				StringBuilder body = new StringBuilder();
				// All parts are joined in order before matching, so a code split across parts is
				// still found.
				SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
				if (msgs != null) {
					for (SmsMessage m : msgs) {
						if (m != null && m.getMessageBody() != null) {
							body.append(m.getMessageBody());
						}
					}
				}
				Matcher matcher = CODE.matcher(body);
				if (matcher.find()) {
					onSmsReceiver(matcher.group());
				}
			}
		};
		IntentFilter filter = new IntentFilter(SMS_RECEIVED);
		// the main thread receives it
		if (Build.VERSION.SDK_INT >= 33) {
			// From API 33 the exported flag is passed explicitly; older versions use the
			// two-argument call.
			registerReceiver(mSmsReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			registerReceiver(mSmsReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mTimer);
		// Unregistered only if registered, because unregistering an unknown receiver throws.
		if (mSmsReceiver != null) {
			unregisterReceiver(mSmsReceiver);
			mSmsReceiver = null;
		}
		super.onDestroy();
	}
}
