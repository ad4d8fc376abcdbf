/*
 * Shows the app signature string from SystemUtil.getSign in one text view; nothing is compared or
 * checked.
 */
package com.jalderix.mobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalderix.mobile.util.SystemUtil;
import com.jalderix.yic.R;

/**
 * 显示应用签名（关于页连点后进入），只显示不校验
 */
public class SignActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);
		setTitle(R.string.sign_title, R.drawable.ic_back, 0, this);
		((TextView) findViewById(R.id.tv_sign)).setText(SystemUtil.getSign(this));
	}

	@Override
	public void onClick(View v) {
		// Only the title's left icon is handled, and it closes the screen.
		if (v.getId() == R.id.iv_title_left) {
			finish();
		}
	}
}
