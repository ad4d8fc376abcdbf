/*
 * Edits one profile field chosen by the "profileType" extra and returns the new text as the
 * "profile" result. Type 1 is validated and stored locally only. Every other type is sent with
 * NickNameProtocol, which takes nickname and wechat together, and on success the cached
 * OtherConfApp.rcmdPojo is updated before returning.
 */
package com.jalderix.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.quabevia.framework.network.http.IProviderCallback;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.protocol.NickNameProtocol;
import com.jalderix.mobile.protocol.pojo.BasePojo;
import com.jalderix.mobile.protocol.pojo.RcmdUserPojo;
import com.jalderix.mobile.util.SystemUtil;
import com.jalderix.yic.R;

/**
 * 修改一项资料："profileType" 1 本地区号(只存本地)，2002 昵称，2000 微信号；
 * 结果以String放在 "profile" 返回
 */
public class ProfileUpdateActivity extends BaseActivity {
	private EditText etProfile;
	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_update);
		type = getIntent().getIntExtra("profileType", 0);
		etProfile = (EditText) findViewById(R.id.et_profile);
		int title;
		// Any type other than 1 and 2002 gets the wechat title and hint.
		if (type == 1) {
			title = R.string.profile_area_code;
			etProfile.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else if (type == 2002) {
			title = R.string.profile_nickname;
		} else {
			title = R.string.profile_wechat;
		}
		setTitle(title, R.drawable.ic_back, 0, this);
		etProfile.setHint(title);
		CharSequence profile = getIntent().getCharSequenceExtra("profile");
		if (profile != null) {
			etProfile.setText(profile);
			// Puts the cursor after the prefilled text.
			etProfile.setSelection(etProfile.length());
		}
		findViewById(R.id.bt_profile_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.bt_profile_save:
			String text = etProfile.getText().toString().trim();
			// For example, "010" and "0755" pass while "10" and "01234" fail; empty text passes
			// and is saved as no area code.
			if (type == 1) {
				// 区号以0开头，3或4位；空表示不用区号
				if (text.length() > 0 && !text.matches("0\\d{2,3}")) {
					showToast(R.string.profile_area_code_err);
					break;
				}
				OtherConfApp.saveLocationCode(this, text);
				done(text);
			} else {
				save(text);
			}
			break;
		}
	}

	private void done(String text) {
		setResult(RESULT_OK, new Intent().putExtra("profile", text));
		finish();
	}

	/** 昵称和微信号一起提交，另一项取当前资料 */
	private void save(final String text) {
		RcmdUserPojo pojo = OtherConfApp.rcmdPojo;
		// The field not being edited comes from the cached profile, or is empty when nothing is
		// cached. Editing the nickname to X sends (X, cached wechat).
		String nickname = type == 2002 ? text : (pojo == null ? "" : pojo.nickname);
		String wechat = type == 2000 ? text : (pojo == null ? "" : pojo.wechat);
		loadingDialog = SystemUtil.createLoadingDialog(this, getString(R.string.net_request));
		loadingDialog.show();
		new NickNameProtocol(UserConfApp.getUid(this), UserConfApp.getPwd(this), nickname, wechat,
				new IProviderCallback<BasePojo>() {
					@Override
					public void onSuccess(BasePojo result) {
						dismissLoading();
						if (result == null) {
							showToast(R.string.net_request_err);
							return;
						}
						if (result.code == 0) {
							// The cache is updated only when present, and every type but 2002 is
							// written to wechat here.
							if (OtherConfApp.rcmdPojo != null) {
								if (type == 2002) {
									OtherConfApp.rcmdPojo.nickname = text;
								} else {
									OtherConfApp.rcmdPojo.wechat = text;
								}
							}
							// The result is set and the screen closed only on code 0; the message
							// is shown either way.
							done(text);
						}
						showToast(result.msg);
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
				}).send();
	}

}
