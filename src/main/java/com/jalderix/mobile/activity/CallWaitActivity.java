/*
 * Starts an outgoing call and holds the waiting screen until the phone's own call takes over.
 * onCreate reads the contact or number and starts the ring animation. It then either hands the
 * call to a DirectCallControl or runs callBack, which asks the server to dial the user and listens
 * for PhoneStateEvent. autoGotoReCall moves from the first path to the second. While a control
 * exists, hang-up, keys, back and the resume, pause and destroy steps go to it. Otherwise hangup
 * asks the server to end the call by callid and closes the screen.
 */
package com.jalderix.mobile.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.jalderix.mobile.app.LocatHelper;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.data.ContactInfo;
import com.jalderix.mobile.data.PhoneStateEvent;
import com.jalderix.mobile.protocol.DialProtocol;
import com.jalderix.mobile.protocol.HangupProtocol;
import com.jalderix.mobile.protocol.pojo.BasePojo;
import com.jalderix.mobile.protocol.pojo.DialPojo;
import com.jalderix.mobile.util.Constant;
import com.jalderix.mobile.util.SystemUtil;
import com.jalderix.yic.R;

/**
 * 拨打等待界面. A direct SIP call is run by DirectCallControl; otherwise, or when the direct call
 * gives up, the server calls the user back (dial) and this screen waits for that ring.
 */
public class CallWaitActivity extends BaseActivity implements Subscriber<PhoneStateEvent> {
	// read and driven by DirectCallControl
	String phone;
	ContactInfo mContactInfo;
	View wave1, wave2, wave3;
	TextView tvCallName, tvState;
	ImageView mIvIcon;

	/**
	 * Non-null only while a direct call runs. Each forwarding method below tests it.
	 */
	private DirectCallControl control;
	/**
	 * Set from the dial reply and cleared once a hang-up has been sent, so the server is asked to
	 * end a call at most once.
	 */
	private String callid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContactInfo = (ContactInfo) getIntent().getSerializableExtra(Constant.EXTRA_CONTACT);
		// A contact's displayPhone wins over a plain phone extra.
		phone = mContactInfo != null ? mContactInfo.displayPhone : getIntent().getStringExtra(Constant.EXTRA_PHONE);
		// Opened from the calling notification after the call screen was gone: nothing to dial.
		if (TextUtils.isEmpty(phone)) {
			finish();
			return;
		}
		setContentView(R.layout.activity_call_wait);
		wave1 = findViewById(R.id.v_wave1);
		wave2 = findViewById(R.id.v_wave2);
		wave3 = findViewById(R.id.v_wave3);
		mIvIcon = (ImageView) findViewById(R.id.iv_call_icon);
		tvCallName = (TextView) findViewById(R.id.tv_call_name);
		tvState = (TextView) findViewById(R.id.tv_call_state);
		// Shows the number when there is no contact or the contact has no name.
		tvCallName.setText(mContactInfo == null || TextUtils.isEmpty(mContactInfo.displayName) ? phone : mContactInfo.displayName);
		findViewById(R.id.tv_call_hangup).setOnClickListener(this);
		startWave();
		// Direct only when the server allows it and the user's switch for the current network is on.
		if (OtherConfApp.getOpenDirect(this) && (SystemUtil.isWifi() ? OtherConfApp.getWifiToggleStates(this) : OtherConfApp.isDirect34G(this))) {
			tvState.setText(R.string.callwait_calling);
			control = new DirectCallControl();
			control.onCreate(this);
		} else {
			callBack();
		}
	}

	private void startWave() {
		View[] waves = {wave1, wave2, wave3};
		for (int i = 0; i < waves.length; i++) {
			// Each ring grows about its centre to 1.6 times its size in 1.5 s and repeats. The
			// three rings start 0, 500 and 1000 ms apart.
			ScaleAnimation a = new ScaleAnimation(1f, 1.6f, 1f, 1.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			a.setDuration(1500);
			a.setStartOffset(i * 500);
			a.setRepeatCount(Animation.INFINITE);
			waves[i].startAnimation(a);
		}
	}

	/**
	 * 回拨: the server calls the user, who answers that ring.
	 */
	private void callBack() {
		tvState.setText(R.string.callwait_callback);
		// Subscribes before the dial request, so a ring that comes quickly still reaches onEvent.
		NotificationCenter.defaultCenter().subscriber(PhoneStateEvent.class, this);
		String location = OtherConfApp.getLocationCode(this);
		// A stored location code shorter than 2 characters is replaced by one looked up from the
		// user's own number.
		if (location.length() < 2) {
			location = LocatHelper.getInstance().queryCodeForMobile(UserConfApp.getPhone(this));
		}
		new DialProtocol(UserConfApp.getUid(this), UserConfApp.getPwd(this), phone, OtherConfApp.getIsDisplay(this), false, location,
				new IProviderCallback<DialPojo>() {
					@Override
					public void onSuccess(DialPojo pojo) {
						if (pojo != null && pojo.code == 0) {
							callid = pojo.callid;
							// AutoAnswerReceiver takes a ring within 15 s of this as the callback.
							OtherConfApp.sCallStartTime = System.currentTimeMillis();
							// hung up while the request was under way
							if (isFinishing()) {
								hangup();
							} else {
								tvState.setText(R.string.callwait_answer);
							}
						} else {
							showToast(pojo == null ? getString(R.string.net_request_err) : pojo.msg);
							finish();
						}
					}

					@Override
					public void onFailed(int code, String msg, Object obj) {
						showToast(code == -6 ? R.string.net_error : R.string.net_request_err);
						finish();
					}

					@Override
					public void onCancel() {
						finish();
					}
				}).send();
	}

	private void hangup() {
		// Without a callid, while the request is still pending, only the screen closes. The reply
		// then sees isFinishing and hangs up.
		if (callid != null) {
			new HangupProtocol(callid, new IProviderCallback<BasePojo>() {
				@Override
				public void onSuccess(BasePojo pojo) {
					if (pojo == null || pojo.code != 0) {
						showToast(pojo == null ? getString(R.string.net_request_err) : pojo.msg);
					}
				}

				@Override
				public void onFailed(int code, String msg, Object obj) {
					showToast(code == -6 ? R.string.net_error : R.string.net_request_err);
				}

				@Override
				public void onCancel() {
				}
			}).send();
			callid = null;
		}
		finish();
	}

	/**
	 * The direct call gave up (no ring in 15 s, or the user changed line): fall back to the callback.
	 */
	void autoGotoReCall() {
		// dropped first: the control is torn down right after this returns
		control = null;
		// Hides ll_smk, the line label, the keypad and the chronometer, then stops the chronometer
		// and shows the user-icon area again before the callback request starts.
		for (int id : new int[]{R.id.ll_smk, R.id.tv_call_line, R.id.ll_keyboard_layout, R.id.chronometer}) {
			findViewById(id).setVisibility(View.GONE);
		}
		((Chronometer) findViewById(R.id.chronometer)).stop();
		findViewById(R.id.ll_usericon_layout).setVisibility(View.VISIBLE);
		callBack();
	}

	/**
	 * Used by DirectCallControl to show its progress, either from a resource or as text.
	 */
	void onDeCallState(int resId) {
		tvState.setText(resId);
	}

	void onDeCallState(String text) {
		tvState.setText(text);
	}

	@Override
	public void onEvent(PhoneStateEvent event) {
		// the callback rings: the phone's own call screen takes over
		if (event.eventCode == 200) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_call_hangup:
			// During a direct call the control decides how to end it. Otherwise the server call is
			// ended by callid.
			if (control != null) {
				control.onHangup();
			} else {
				hangup();
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (control != null) {
			control.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (control != null) {
			control.onPause();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys and back reach the control only while it exists. After autoGotoReCall they fall
		// back to the default handling.
		return control != null ? control.onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		if (control != null) {
			control.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Also runs after the early finish in onCreate, when there is no control and no views.
		NotificationCenter.defaultCenter().unsubscribe(PhoneStateEvent.class, this);
		if (control != null) {
			control.onDestroy();
		}
		super.onDestroy();
	}
}
