/*
 * Recovers an account from a phone number and an SMS code. The phone field is prefilled with the
 * saved phone or else the device's number. The code button asks the server to send a reset code, a
 * received SMS fills the code field through onSmsReceiver, and the find button submits both with
 * FindProtocol. When the server returns accounts, they go as "data" to FindResultActivity and this
 * screen closes.
 */
package com.jalderix.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quabevia.framework.network.http.IProviderCallback;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.protocol.FindProtocol;
import com.jalderix.mobile.protocol.ResetCodeProtocol;
import com.jalderix.mobile.protocol.pojo.FindPojo;
import com.jalderix.mobile.util.PhoneUtil;
import com.jalderix.mobile.util.SystemUtil;
import com.jalderix.yic.R;

/**
 * 找回账号：手机号+短信验证码，结果在FindResultActivity显示
 */
public class PasswordFindActivity extends BaseCActivity {
	private EditText phoneEditText, codeEditText;
	private TextView btncode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_find);
		setTitle(R.string.pwdfind_title, R.drawable.ic_back, 0, this);
		phoneEditText = (EditText) findViewById(R.id.et_find_phone);
		codeEditText = (EditText) findViewById(R.id.et_find_code);
		btncode = (TextView) findViewById(R.id.bt_find_code);
		String phone = UserConfApp.getPhone(this);
		if (TextUtils.isEmpty(phone)) {
			phone = PhoneUtil.getDevicePhone();
		}
		phoneEditText.setText(phone);
		btncode.setOnClickListener(this);
		findViewById(R.id.bt_find).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_title_left) {
			finish();
			return;
		}
		// Both buttons need a valid mobile number, so it is checked first with spaces removed.
		// isMobile gives null for a rejected number, and otherwise its result is the number sent.
		String phone = PhoneUtil.isMobile(phoneEditText.getText().toString().replaceAll(" ", ""));
		if (phone == null) {
			showToast(R.string.login_phone_pro);
			phoneEditText.requestFocus();
			return;
		}
		switch (v.getId()) {
		case R.id.bt_find_code:
			new ResetCodeProtocol(phone, codeCallback(btncode)).send();
			break;
		case R.id.bt_find:
			if (codeEditText.length() == 0) {
				showToast(R.string.input_verification_code);
				codeEditText.requestFocus();
				break;
			}
			findAction(phone, codeEditText.getText().toString());
			break;
		}
	}

	@Override
	protected void onSmsReceiver(String msg) {
		// Hook from the base class: the received text is put into the code field as is.
		codeEditText.setText(msg);
	}

	private void findAction(String phone, String vcode) {
		loadingDialog = SystemUtil.createLoadingDialog(this, getString(R.string.net_request));
		loadingDialog.show();
		new FindProtocol(phone, vcode, new IProviderCallback<FindPojo>() {
			@Override
			public void onSuccess(FindPojo result) {
				dismissLoading();
				// Code 0 with a non-empty list opens the results. Code 0 with no accounts shows
				// pwdfind_none, and any other code shows the server message.
				if (result == null) {
					showToast(R.string.net_request_err);
				} else if (result.code == 0 && result.data != null && result.data.size() > 0) {
					Intent intent = new Intent(PasswordFindActivity.this, FindResultActivity.class);
					intent.putExtra("data", result.data);
					gotoActivity(intent);
					finish();
				} else if (result.code == 0) {
					showToast(R.string.pwdfind_none);
				} else {
					showToast(result.msg);
				}
			}

			@Override
			public void onFailed(int code, String msg, Object obj) {
				dismissLoading();
				// Failure code -6 gets net_error; every other code gets the generic request error.
				showToast(code == -6 ? R.string.net_error : R.string.net_request_err);
			}

			@Override
			public void onCancel() {
				dismissLoading();
			}
		}).send();
	}

}
