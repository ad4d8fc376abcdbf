/*
 * Shows a full-screen splash image with an ad view, then routes the user on after a delay.
 * onCreate posts message 153 with a 2000 ms delay, and the handler acts on it: a valid account
 * goes to the main tabs, no stored uid goes to the guide, and anything else goes to login. The
 * same handler is passed to the ad view, so the ad view can post 136 to cancel the pending routing
 * or 119 to show the background. Back presses are swallowed while this screen is up.
 */
package com.jalderix.mobile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jalderix.mobile.app.ADManager;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.util.SystemUtil;
import com.jalderix.mobile.view.AdsViewFliper;
import com.jalderix.yic.R;

/**
 * @ClassName: LoadingActivity
 * @Description: 开屏页
 */
public class LoadingActivity extends BaseActivity {
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 153) {
				// The routing order matters. A valid account wins even without checking the uid,
				// and an empty uid is what separates a first run from a stored but invalid
				// account.
				if (UserConfApp.getAccountValid(LoadingActivity.this)) {
					gotoActivity(MainTabActivity.class);
				}
				else {
					if (TextUtils.isEmpty(UserConfApp.getUid(LoadingActivity.this))) {
						gotoActivity(GuideActivity.class);
					} else {
						gotoActivity(LoginActivity.class);
					}
				}
				// Finishing here keeps the splash screen off the back stack once routing is done.
				finish();
			} else if (msg.what == 136) {
				// Removing the queued 153 stops the timed routing, so the screen stays until
				// something posts 153 again.
				handler.removeMessages(153);
			}else if (msg.what ==119) {
				ivBg.setVisibility(View.VISIBLE);
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The ad timestamp is recorded before super.onCreate, so it marks the earliest point of
		// the splash.
		OtherConfApp.adSplashTime = System.currentTimeMillis();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		if (!UserConfApp.hasAccount(this)) {
			SystemUtil.restoreAccount();
		}
		ivBg = (ImageView) findViewById(R.id.loading);
		// If decoding the large welcome image runs out of memory, the image is cleared and a plain
		// white background is used instead.
		try {
			ivBg.setImageResource(R.drawable.bg_welcome);
		} catch (OutOfMemoryError  e) {
			ivBg.setImageResource(0);
			ivBg.setBackgroundColor(0xffffffff);
			e.printStackTrace();
		}
		adsview = (AdsViewFliper) findViewById(R.id.vf_ads_load);
		// A true result from initad makes the background image visible at once.
		if (adsview.initad(ADManager.PAGE_LOAD, this, null, handler)) {
			ivBg.setVisibility(View.VISIBLE);
		}
		handler.sendEmptyMessageDelayed(153, 2000);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	private AdsViewFliper adsview;
	private ImageView ivBg;
	@Override
	protected void onDestroy() {
		// The drawable is released before destruction so the large bitmap is not held by the view.
		ivBg.setImageResource(0);
		super.onDestroy();
		adsview.onDestroy();
	}
}
