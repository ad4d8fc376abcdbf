/*
 * Logs a user in by phone number and password, then sends them either to registration or to the
 * main tabs. The shared phone field is seeded from the stored phone or the device number. It is
 * then kept up to date by MyWatcher, which reformats the text box and stores the number without
 * spaces. onClick validates that number and the password length before sending LoginProtocol. The
 * callback dismisses the loading dialog in every outcome, ends the "login8" analytics event and,
 * on success, saves the account before switching screens.
 */
package com.jalderix.mobile.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.app.SipManager;
import com.jalderix.mobile.app.UEManager;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.protocol.LoginProtocol;
import com.jalderix.mobile.protocol.pojo.LoginPojo;
import com.jalderix.mobile.util.PhoneUtil;
import com.jalderix.mobile.util.SystemUtil;
import com.jalderix.yic.R;

/**
 * @ClassName: LoginActivity
 * @Description:登录页
 */
public class LoginActivity extends BaseActivity {
	private EditText phoneEditText, pwdEditText;
	private String phone;
	public boolean isSwitch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isSwitch = getIntent().getBooleanExtra("isSwitch", false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		phoneEditText = (EditText) findViewById(R.id.et_login_phone);
		pwdEditText = (EditText) findViewById(R.id.et_login_pwd);
		// The watcher is registered before the setText below, so the initial text already passes
		// through it and sets phone and formattedPhone.
		phoneEditText.addTextChangedListener(new MyWatcher(
				R.id.et_login_phone));
	
		phone = UserConfApp.getPhone(this);

		// An empty stored phone falls back to the number reported by the device.
		if (TextUtils.isEmpty(phone)) {
			phone = PhoneUtil.getDevicePhone();
		}

		phoneEditText.setText(PhoneUtil.phoneSubsection(phone));
		phoneEditText.setSelection(phoneEditText.length());

		pwdEditText.setText(UserConfApp.getPwd(this));
		findViewById(R.id.bt_login).setOnClickListener(this);
		findViewById(R.id.tv_reg).setOnClickListener(this);
		findViewById(R.id.tv_find).setOnClickListener(this);
	}
	/**
	 * MyWatcher is keyed by view id so one class could serve several fields, but only the phone
	 * field is handled.
	 */
	class MyWatcher implements TextWatcher {
		private int viewId;
		public MyWatcher(int id) {
			viewId = id;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			switch (viewId) {
			case R.id.et_login_phone:
				// setText inside afterTextChanged fires this method again. On that second call the
				// text equals formattedPhone, so it skips reformatting and the recursion stops
				// after one extra pass.
				if (!formattedPhone.equals(s.toString())) {
					formattedPhone = PhoneUtil.phoneSubsection(s.toString().replaceAll(" ",""));
					phoneEditText.setText(formattedPhone);
				}
				// The cursor is moved to the end on every change, because setText would otherwise
				// reset it.
				phoneEditText.setSelection(formattedPhone.length());
				// phone holds only the digits. For example, if the box shows the number with
				// grouping spaces added by phoneSubsection, phone is the same number with every
				// space removed.
				phone = formattedPhone.replaceAll(" ", "");
				break;
			}
		}
	}
	/**
	 * The starting value never equals real input, so the first text change always gets formatted.
	 */
	private String formattedPhone = "non";	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.bt_login:
			// A null result from PhoneUtil.isMobile is treated as an invalid number, and focus
			// goes back to the phone box.
			if (PhoneUtil.isMobile(phone) == null) {
				showToast(R.string.login_phone_pro);
				phoneEditText.requestFocus();
				break;
			}
			// An empty password is checked first, so it gets its own message rather than the
			// shorter-than-six one.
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
			// The dialog is stored in a field so each callback below can dismiss it, whichever
			// outcome arrives.
			loadingDialog = SystemUtil.createLoadingDialog(this,
					getString(R.string.logining));
			loadingDialog.show();
			// The "login8" event starts here, and every callback path ends it with "cancel",
			// "fail", the server code or "null".
			UEManager.onHttpEvent("login8");
			new LoginProtocol(phone, pwdEditText.getText().toString(),
					new IProviderCallback<LoginPojo>() {
						@Override
						public void onCancel() {
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
								loadingDialog.cancel();
							}
							UEManager.onEventEnd("login8", "cancel");
						}

						@Override
						public void onFailed(int code, String msg, Object obj) {
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
								loadingDialog.cancel();
							}
							// Code -6 is shown as a network error. Otherwise the server message is
							// used, with a generic login error when that message is empty.
							if (code == -6) {
								showToast(R.string.net_error);
							} else {
								if (!TextUtils.isEmpty(msg)) {
									showToast(msg);
								} else {
									showToast(R.string.login_err);
								}
							}
							UEManager.onEventEnd("login8", "fail");
						}

						@Override
						public void onSuccess(LoginPojo pojo) {
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
								loadingDialog.cancel();
							}
							try {
								if (pojo != null) {
									if (pojo.code == 0) {
										// A null vcode is treated as empty, so only an exact "y"
										// takes the registration path.
										String isRegist = TextUtils.isEmpty(pojo.vcode) ? ""
												: pojo.vcode;
										// On the registration path the account is saved and backed
										// up but not marked valid, and this screen stays open
										// underneath RegistActivity.
										if ("y".equals(isRegist)) {
											// 注册
											UserConfApp.saveAccount(
													LoginActivity.this, phone,
													phone,
													pwdEditText.getText()
															.toString());
											SystemUtil.backupAccount();
											gotoActivity(RegistActivity.class);
										}else {
											// A normal login saves the account, marks it valid,
											// registers the SIP account, backs it up and then
											// opens the main tabs.
											UserConfApp.saveAccount(
													LoginActivity.this, phone,
													phone,
													pwdEditText.getText()
															.toString());
											UserConfApp
													.setAccountValid(
															LoginActivity.this,
															true);
											SipManager.AddSipAccount(AppConfigure
													.getAppContext());
											SystemUtil.backupAccount();
											gotoActivity(MainTabActivity.class);
											finish();
											// Clearing moneyPojo drops cached data, and setting
											// swithcLogin makes MainTabActivity.onResume reload
											// user info and banks.
											OtherConfApp.moneyPojo = null;
											OtherConfApp.swithcLogin = true;
										}
										// The server message is shown on both success paths as
										// well as on a non-zero code.
										showToast(pojo.msg);
									} else {
										showToast(pojo.msg);
									}
									UEManager.onEventEnd(
											"login8", pojo.code);
								} else {
									showToast(getString(R.string.login_err));
									UEManager.onEventEnd("login8",
											"null");
								}
							} catch (Exception e) {
								// Any exception while handling the response only shows a toast,
								// and the "login8" event is not ended on this path.
								showToast(getString(R.string.login_exception));
							}
						}
					}).send();
			break;
		case R.id.tv_reg:
			gotoActivity(RegistActivity.class);
			break;
		case R.id.tv_find:
			gotoActivity(PasswordFindActivity.class);
			break;
		default:
			break;
		}
	}
}
