package com.jalderix.mobile.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A screen that waits for a verification SMS: after addSmsListener() the first run of 4-6 digits
 * in an incoming message goes to onSmsReceiver on the main thread.
 */
public abstract class BaseCActivity extends BaseActivity {

	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

	private BroadcastReceiver mSmsReceiver;

	/** Gets the verification code read from an SMS. */
	protected abstract void onSmsReceiver(String msg);

	protected void addSmsListener() {
		if (mSmsReceiver != null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.RECEIVE_SMS }, 0);
		}
		mSmsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				StringBuilder body = new StringBuilder();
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
			registerReceiver(mSmsReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			registerReceiver(mSmsReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		if (mSmsReceiver != null) {
			unregisterReceiver(mSmsReceiver);
			mSmsReceiver = null;
		}
		super.onDestroy();
	}
}
