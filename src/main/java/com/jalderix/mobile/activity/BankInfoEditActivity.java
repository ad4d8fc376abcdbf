/*
 * Adds or edits one withdrawal account. The form starts from the intent extras. Save sends an add
 * request when no bankID was given and an update request otherwise, and a code-0 reply closes the
 * screen with RESULT_OK. When a subclass returns a name from fixedBankName, the bank-name field is
 * hidden and that name is sent instead.
 */
package com.jalderix.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.quabevia.framework.network.http.IProviderCallback;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.protocol.BankAddProtocol;
import com.jalderix.mobile.protocol.BankUpdateProtocol;
import com.jalderix.mobile.protocol.pojo.BasePojo;
import com.jalderix.mobile.util.SystemUtil;
import com.jalderix.yic.R;

/**
 * 提现银行卡的添加（无extra）和修改（"bankID" "bankAccount" "userName" "bankName"）。
 * 成功后 RESULT_OK，列表刷新。
 */
public class BankInfoEditActivity extends BaseActivity {

	private EditText etBankName, etAccount, etUser;
	/**
	 * Null or empty selects add; any other value selects an update of that account.
	 */
	private String bankId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_edit);
		etBankName = (EditText) findViewById(R.id.et_bank_name);
		etAccount = (EditText) findViewById(R.id.et_bank_account);
		etUser = (EditText) findViewById(R.id.et_bank_user);
		if (fixedBankName() != null) {
			// 支付宝：银行名固定
			setTitle(R.string.alipay_edit_title, R.drawable.ic_back, 0, this);
			etBankName.setVisibility(View.GONE);
			etAccount.setHint(R.string.alipay_edit_account);
			etUser.setHint(R.string.alipay_edit_user);
		} else {
			setTitle(R.string.bank_edit_title, R.drawable.ic_back, 0, this);
		}
		Intent it = getIntent();
		bankId = it.getStringExtra("bankID");
		// A missing extra gives null, which leaves the field empty for a new account.
		etBankName.setText(it.getStringExtra("bankName"));
		etAccount.setText(it.getStringExtra("bankAccount"));
		etUser.setText(it.getStringExtra("userName"));
		findViewById(R.id.bt_bank_save).setOnClickListener(this);
	}

	/** 固定的银行名，null 表示由用户填写 */
	protected String fixedBankName() {
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.bt_bank_save:
			// A fixed name wins over the hidden field, which may still hold a bankName extra. All
			// three values are trimmed before sending.
			save(fixedBankName() != null ? fixedBankName() : etBankName.getText().toString().trim(),
					etAccount.getText().toString().trim(), etUser.getText().toString().trim());
			break;
		}
	}

	private void save(String bankName, String account, String user) {
		// Kept in the inherited loadingDialog, so every callback outcome can close it through
		// dismissLoading.
		loadingDialog = SystemUtil.createLoadingDialog(this, getString(R.string.net_request));
		loadingDialog.show();
		IProviderCallback<BasePojo> callback = new IProviderCallback<BasePojo>() {

			@Override
			public void onSuccess(BasePojo pojo) {
				dismissLoading();
				if (pojo == null) {
					showToast(R.string.net_request_err);
				} else if (pojo.code == 0) {
					setResult(RESULT_OK);
					finish();
				} else {
					showToast(pojo.msg);
				}
			}

			@Override
			public void onFailed(int code, String msg, Object obj) {
				dismissLoading();
				// Code -6 means the network error text; anything else gives the request error.
				showToast(code == -6 ? R.string.net_error : R.string.net_request_err);
			}

			@Override
			public void onCancel() {
				dismissLoading();
			}
		};
		String uid = UserConfApp.getUid(this), pwd = UserConfApp.getPwd(this);
		// Chosen by whether the screen was opened with a bankID, not by the fields' contents.
		if (TextUtils.isEmpty(bankId)) {
			new BankAddProtocol(uid, pwd, bankName, account, user, callback).send();
		} else {
			new BankUpdateProtocol(uid, pwd, bankId, bankName, account, user, callback).send();
		}
	}

}
