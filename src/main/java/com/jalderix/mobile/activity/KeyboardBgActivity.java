package com.jalderix.mobile.activity;

import android.os.Bundle;
import android.view.View;

import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.yic.R;

/**
 * 拨号键盘背景：在内置背景中选一张，存为 "drawable://"+资源id（ImageLoader 的地址）。
 */
public class KeyboardBgActivity extends BaseActivity {

	/**
	 * VIEWS and BGS are parallel arrays: the view at index i shows the drawable at index i.
	 */
	private static final int[] VIEWS = new int[]{R.id.iv_kbbg_1, R.id.iv_kbbg_2, R.id.iv_kbbg_3};
	private static final int[] BGS = new int[]{R.drawable.bg_keypad_1, R.drawable.bg_keypad_2, R.drawable.bg_keypad_3};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_keyboard_bg);
		setTitle(R.string.kbbg_title, R.drawable.ic_back, 0, this);
		String curr = OtherConfApp.getKeyBoardBg(this);
		for (int i = 0; i < VIEWS.length; i++) {
			View v = findViewById(VIEWS[i]);
			v.setTag("drawable://" + BGS[i]);
			v.setOnClickListener(this);
			// 当前背景加边框
			if (v.getTag().equals(curr)) {
				v.setBackgroundColor(0xff5eb130);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The title's back button also lands here and closes the screen without saving.
		if (v.getId() != R.id.iv_title_left) {
			OtherConfApp.saveKeyBoardBg(this, (String) v.getTag());
		}
		finish();
	}
}
