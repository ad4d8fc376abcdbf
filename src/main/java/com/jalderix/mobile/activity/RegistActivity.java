/*
 * Registration screen that collects a phone number, a password and an SMS code. onCreate fills the
 * phone field from the saved account, or the device number when none is saved, and fills the
 * password from the saved account. onClick checks the input, then either requests a code with
 * RegCodeProtocol or submits all three values through registAction. A zero result code is handled
 * exactly as after a login, then the main tabs open and this screen closes.
 */
package com.jalderix.mobile.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.app.SipManager;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.protocol.RegCodeProtocol;
import com.jalderix.mobile.protocol.RegSubmitProtocol;
import com.jalderix.mobile.protocol.pojo.BasePojo;
import com.jalderix.mobile.util.PhoneUtil;
import com.jalderix.mobile.util.SystemUtil;
import com.jalderix.yic.R;

/**
 * 注册页：手机号、密码、短信验证码
 */
public class RegistActivity extends BaseCActivity {
	private EditText phoneEditText, pwdEditText, codeEditText;
	private TextView btncode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		setTitle(R.string.regist_title, R.drawable.ic_back, 0, this);
		phoneEditText = (EditText) findViewById(R.id.et_reg_phone);
		pwdEditText = (EditText) findViewById(R.id.et_reg_pwd);
		codeEditText = (EditText) findViewById(R.id.et_reg_code);
		btncode = (TextView) findViewById(R.id.bt_reg_code);
		// The saved phone wins; the device number is used only when nothing is stored.
		String phone = UserConfApp.getPhone(this);
		if (TextUtils.isEmpty(phone)) {
			phone = PhoneUtil.getDevicePhone();
		}
		phoneEditText.setText(phone);
		pwdEditText.setText(UserConfApp.getPwd(this));
		btncode.setOnClickListener(this);
		findViewById(R.id.bt_reg).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.bt_reg_code:
			// Spaces are removed before the check, so a number typed in groups is tested as one
			// digit string; isMobile gives back the number to send, or null when the check fails.
			String phone = PhoneUtil.isMobile(phoneEditText.getText().toString().replaceAll(" ", ""));
			if (phone == null) {
				showToast(R.string.login_phone_pro);
				phoneEditText.requestFocus();
				break;
			}
			new RegCodeProtocol(phone, codeCallback(btncode)).send();
			break;
		case R.id.bt_reg:
			// This reuses the phone variable declared in the previous case, because all cases of a
			// switch share one scope.
			phone = PhoneUtil.isMobile(phoneEditText.getText().toString().replaceAll(" ", ""));
			if (phone == null) {
				showToast(R.string.login_phone_pro);
				phoneEditText.requestFocus();
				break;
			}
			// Checks run in a fixed order: phone, empty password, password shorter than 6, empty
			// code. The first failure shows its toast, focuses that field and stops, so a
			// 5-character password gets login_pwd_pro1.
			if (pwdEditText.length() == 0) {
				showToast(R.string.login_pwd_pro);
				pwdEditText.requestFocus();
				break;
			}
			if (pwdEditText.length() < 6) {
				showToast(R.string.login_pwd_pro1);
				pwdEditText.requestFocus();
				break;
			}
			if (codeEditText.length() == 0) {
				showToast(R.string.input_verification_code);
				codeEditText.requestFocus();
				break;
			}
			// The phone sent is the checked form, but the password and code are sent exactly as
			// typed.
			registAction(phone, pwdEditText.getText().toString(), codeEditText.getText().toString());
			break;
		}
	}

	@Override
	protected void onSmsReceiver(String msg) {
		// A received code replaces whatever the user typed in the code field.
		codeEditText.setText(msg);
	}

	private void registAction(final String phone, final String pwd, String vcode) {
		// Every callback path below dismisses this dialog, including cancel.
		loadingDialog = SystemUtil.createLoadingDialog(this, getString(R.string.regist_ing));
		loadingDialog.show();
		new RegSubmitProtocol(phone, pwd, vcode, new IProviderCallback<BasePojo>() {
			@Override
			public void onSuccess(BasePojo result) {
				dismissLoading();
				// A null result is reported as a request error even though the call itself
				// completed.
				if (result == null) {
					showToast(R.string.net_request_err);
					return;
				}
				// Only code 0 counts as registered; any other code skips this block and only shows
				// the server's message.
				if (result.code == 0) {
					// 与登录成功后相同
					UserConfApp.saveAccount(RegistActivity.this, phone, phone, pwd);
					UserConfApp.setAccountValid(RegistActivity.this, true);
					SipManager.AddSipAccount(AppConfigure.getAppContext());
					SystemUtil.backupAccount();
					OtherConfApp.saveGuide(RegistActivity.this, 10);
					gotoActivity(MainTabActivity.class);
					finish();
					// Clearing moneyPojo makes the account tab fetch the balance again, and
					// swithcLogin marks a login since the last user-info fetch.
					OtherConfApp.moneyPojo = null;
					OtherConfApp.swithcLogin = true;
				}
				// This runs on success too, after finish, so the server message appears in both
				// outcomes.
				showToast(result.msg);
			}

			@Override
			public void onFailed(int code, String msg, Object obj) {
				dismissLoading();
				// Code -6 shows net_error; every other failure code shows net_request_err.
				showToast(code == -6 ? R.string.net_error : R.string.net_request_err);
			}

			@Override
			public void onCancel() {
				dismissLoading();
			}
		}).send();
	}

}
