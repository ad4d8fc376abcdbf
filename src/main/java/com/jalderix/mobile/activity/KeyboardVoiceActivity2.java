/*
 * Settings screen for key tones. A toggle stores whether tones are on. A single-choice list of
 * KeyVoiceUtil.VOICES stores the chosen tone name, reloads the shared KeyVoiceUtil instance with
 * it and plays a sample.
 */
package com.jalderix.mobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.util.KeyVoiceUtil;
import com.jalderix.mobile.view.togglebutton.ToggleButton;
import com.jalderix.yic.R;

import java.util.Arrays;

/**
 * 按键音：开关和音色（KeyVoiceUtil.VOICES 之一），选中音色即试听。
 */
public class KeyboardVoiceActivity2 extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_keyboard_voice);
		setTitle(R.string.kbvoice_title, R.drawable.ic_back, 0, this);

		ToggleButton toneToggle = (ToggleButton) findViewById(R.id.toggle_button_tone);
		if (OtherConfApp.getIsToneOpen(this)) {
			toneToggle.setToggleOn();
		} else {
			toneToggle.setToggleOff();
		}
		toneToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				// Saved on every flip; there is no separate save step.
				OtherConfApp.saveIsToneOpen(KeyboardVoiceActivity2.this, on);
			}
		});

		ListView lvVoice = (ListView) findViewById(R.id.lv_voice);
		lvVoice.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
				KeyVoiceUtil.VOICES));
		// The saved value is matched by its position in VOICES, so the stored names must be the
		// exact entries of that array.
		lvVoice.setItemChecked(Arrays.asList(KeyVoiceUtil.VOICES).indexOf(OtherConfApp.getKeyBoardVoice(this)), true);
		lvVoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight to VOICES because the adapter is built from that same
				// array.
				OtherConfApp.saveKeyBoardVoice(KeyboardVoiceActivity2.this, KeyVoiceUtil.VOICES[position]);
				// 重新载入所选音色（拨号盘也用这一份），并试听
				KeyVoiceUtil.getInstance().init(getApplicationContext());
				KeyVoiceUtil.getInstance().play(1);
			}
		});
	}
}
