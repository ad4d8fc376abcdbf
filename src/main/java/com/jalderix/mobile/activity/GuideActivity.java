/*
 * Welcome screen for first use: its two buttons open registration or login and finish this screen
 * either way, so pressing back from the next screen does not return here.
 */
package com.jalderix.mobile.activity;

import android.os.Bundle;
import android.view.View;

import com.jalderix.yic.R;

/**
 * 首次使用的欢迎页：去注册或去登录
 */
public class GuideActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.bt_guide_reg).setOnClickListener(this);
		findViewById(R.id.bt_guide_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_guide_reg:
			gotoActivity(RegistActivity.class);
			finish();
			break;
		case R.id.bt_guide_login:
			gotoActivity(LoginActivity.class);
			finish();
			break;
		}
	}
}
