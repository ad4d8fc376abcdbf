/*
 * Lets the user set call options: six on/off switches, a locale code, and entries leading to the
 * keyboard sound and keyboard background screens. Each switch value lives in OtherConfApp, and
 * onCreate loads these values into the ToggleButtons. A tap on a row and a change on the button
 * itself both write the new value back, but only the row tap also reports it through UEManager.
 * The locale code is edited in ProfileUpdateActivity and comes back through onActivityResult.
 * onResume rereads the keyboard voice and background, so changes made in those screens show on
 * return.
 */
package com.jalderix.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalderix.mobile.app.LocatHelper;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.app.UEManager;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.view.togglebutton.ToggleButton;
import com.jalderix.yic.R;

/**
 * 
 * 呼叫参数设置
 * 
 */
public class DialSetActivity extends BaseActivity {

	/** 菜单的选择 **/

	public static final int RESULT_LOCAL = RESULT_FIRST_USER;
	public static final int RESULT_DIALCHOOSE = RESULT_FIRST_USER + 1;
	public static final int RESULT_HOSTCHOOSE = RESULT_FIRST_USER + 2;

	private ToggleButton displayToggleButton;
	private ToggleButton mediaToggleButton;
	private ToggleButton wifiToggleButton;
	private ToggleButton _34gToggleButton;
	private ToggleButton autoToggleButton;
	private ToggleButton bsToggleButton;

	private TextView tvCode;
	
	private TextView currKeyboardVoice;
	
	private ImageView currKeyboardBg;

	/**
	 * Shared by all six setting rows; the row's selected state is flipped on every click, whatever
	 * its id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			view.setSelected(!view.isSelected());
			switch (view.getId()) {

			case R.id.rlyt_media:
				// Each case reads the stored value, flips it, shows it on the button, saves it and
				// reports it. For example, with media stored as true, iswait becomes false, so the
				// button is set off, false is saved and "waitring" is reported as false.
				boolean iswait = !(OtherConfApp.getIsMedia(DialSetActivity.this));
				toggle(iswait, mediaToggleButton);
				OtherConfApp.saveIsMedia(DialSetActivity.this, iswait);
                UEManager.onClickEvent("waitring", iswait);
				break;
			case R.id.rlyt_display:
				boolean isdisplay = !(OtherConfApp
						.getIsDisplay(DialSetActivity.this));
				toggle(isdisplay, displayToggleButton);
				OtherConfApp.saveIsDisplay(DialSetActivity.this, isdisplay);
                UEManager.onClickEvent("display", isdisplay);
				break;

			case R.id.rlyt_wifi:
				boolean iswifi = !(OtherConfApp
						.getWifiToggleStates(DialSetActivity.this));
				toggle(iswifi, wifiToggleButton);
				OtherConfApp.saveWifiToggleStates(DialSetActivity.this, iswifi);
				UEManager.onClickEvent("wifi_toggle", iswifi);
				break;
			case R.id.rlyt_3g:
				boolean is3g = !(OtherConfApp.isDirect34G(DialSetActivity.this));
				toggle(is3g, _34gToggleButton);
				OtherConfApp.saveIsDirect34G(DialSetActivity.this, is3g);
				UEManager.onClickEvent("3g_4g", is3g);
				break;
			case R.id.rlyt_autoring:
				boolean isAuto = !(OtherConfApp
						.getIsAutonRing(DialSetActivity.this));
				toggle(isAuto, autoToggleButton);
				OtherConfApp.saveIsAutonRing(DialSetActivity.this, isAuto);
				UEManager.onClickEvent("autoasw", isAuto);
				break;
			case R.id.rlyt_blackscreen:
				boolean isBlackScreen = !(OtherConfApp
						.getIsBlackScreen(DialSetActivity.this));
				toggle(isBlackScreen, bsToggleButton);
				OtherConfApp.saveIsBlackScreen(DialSetActivity.this,
						isBlackScreen);
				UEManager.onClickEvent("blscreen", isBlackScreen);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dial_set);
		setTitle(R.string.set_title, R.drawable.ic_back, 0, this);

		View displayButton = findViewById(R.id.rlyt_display);
		View mediaButton = findViewById(R.id.rlyt_media);
		View wifiButton = findViewById(R.id.rlyt_wifi);
		View wifilineView = findViewById(R.id.view_line_wifi);
		View _34gButton = findViewById(R.id.rlyt_3g);
		View autoringButton = findViewById(R.id.rlyt_autoring);
		View blacescreenButton = findViewById(R.id.rlyt_blackscreen);
		
		displayToggleButton = (ToggleButton) findViewById(R.id.toggle_button_display);
		mediaToggleButton = (ToggleButton) findViewById(R.id.toggle_button_media);
		_34gToggleButton = (ToggleButton) findViewById(R.id.toggle_button_3g);
		wifiToggleButton = (ToggleButton) findViewById(R.id.toggle_button_wifi);
		autoToggleButton = (ToggleButton) findViewById(R.id.toggle_button_autoring);
		bsToggleButton = (ToggleButton) findViewById(R.id.toggle_button_blackscreen);
		
		// Buttons start from the stored values, and the wifi row is offered only when
		// getWifiToggle is true.
		toggle(OtherConfApp.getIsDisplay(this), displayToggleButton);
		toggle(OtherConfApp.getIsMedia(this), mediaToggleButton);
		toggle(OtherConfApp.isDirect34G(this), _34gToggleButton);
		toggle(OtherConfApp.getIsAutonRing(this), autoToggleButton);
		toggle(OtherConfApp.getIsBlackScreen(this), bsToggleButton);
		if(OtherConfApp.getWifiToggle(this)){
			wifiButton.setVisibility(View.VISIBLE);
			wifilineView.setVisibility(View.VISIBLE);
			toggle(OtherConfApp.getWifiToggleStates(this), wifiToggleButton);
		}else {
			wifiButton.setVisibility(View.GONE);
			wifilineView.setVisibility(View.GONE);
			// With the row hidden, the wifi state is forced to true and saved, so it reads as on
			// while the user cannot change it.
			OtherConfApp.saveWifiToggleStates(this, true);
			
		}
		
	
		

		// A change made on a button itself is saved directly with no UEManager report, unlike a
		// tap on its row.
		displayToggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				OtherConfApp.saveIsDisplay(DialSetActivity.this, on);
			}
		});
		
		mediaToggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				OtherConfApp.saveIsMedia(DialSetActivity.this, on);
			}
		});
		
		_34gToggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				OtherConfApp.saveIsDirect34G(DialSetActivity.this, on);
			}
		});
		
		wifiToggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				OtherConfApp.saveWifiToggleStates(DialSetActivity.this, on);
			}
		});
		
		
		autoToggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				OtherConfApp.saveIsAutonRing(DialSetActivity.this, on);
			}
		});
		
		bsToggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				OtherConfApp.saveIsBlackScreen(DialSetActivity.this, on);
			}
		});


		displayButton.setOnClickListener(listener);
		mediaButton.setOnClickListener(listener);
		wifiButton.setOnClickListener(listener);
		_34gButton.setOnClickListener(listener);
		autoringButton.setOnClickListener(listener);
		blacescreenButton.setOnClickListener(listener);

		tvCode = (TextView) findViewById(R.id.tv_localecode);
		String locationCode = OtherConfApp.getLocationCode(this);
		// A stored code shorter than two characters is replaced by a lookup from the user's phone
		// number. The result is shown only when it is longer than two characters, so a code of
		// exactly two characters is neither looked up nor shown, and tvCode keeps its text.
		if(locationCode.length() < 2){
			locationCode = LocatHelper.getInstance().queryCodeForMobile(UserConfApp.getPhone(this));
		}
		if (locationCode.length() > 2) {
			tvCode.setText(locationCode);
		}
		
		currKeyboardVoice = (TextView) findViewById(R.id.tv_curr_keyboard_voice);
		currKeyboardBg = (ImageView) findViewById(R.id.iv_curr_keyboard_bg);
		

		// These three rows go to this activity's onClick rather than to the switch listener.
		findViewById(R.id.rlyt_localecode).setOnClickListener(this);
		findViewById(R.id.rlyt_keyboard_voice).setOnClickListener(this);
		findViewById(R.id.rlyt_keyboard_bg).setOnClickListener(this);
	}

	/**
	 * 切换开关
	 * */
	private void toggle(boolean open, ToggleButton toggleButton) {

		// Exceptions from the button are printed and swallowed, so they do not stop the caller,
		// such as onCreate.
		try {
			if (open) {
				toggleButton.setToggleOn();
			} else {
				toggleButton.setToggleOff();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {

		Intent it;
		switch (view.getId()) {

		case R.id.rlyt_keyboard_voice:
			it = new Intent(this, KeyboardVoiceActivity2.class);
			gotoActivity(it);
			break;
			
		case R.id.rlyt_keyboard_bg:
			it = new Intent(this, KeyboardBgActivity.class);
			gotoActivity(it);
			break;
			
		case R.id.rlyt_localecode:
			it = new Intent(this, ProfileUpdateActivity.class);
			// The editor receives the code currently shown and profile type 1, and its answer
			// returns under request code RESULT_LOCAL.
			it.putExtra("profile", tvCode.getText());
			it.putExtra("profileType", 1);
			gotoActivity(it, RESULT_LOCAL);
			break;
			
			
		case R.id.iv_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result carrying data is used; the returned profile string replaces the
		// shown code and is reported.
		if (resultCode == RESULT_OK && null != data) {
			switch (requestCode) {
			case RESULT_LOCAL:
				tvCode.setText(data.getStringExtra("profile"));
				UEManager.onClickEvent("localarea", tvCode.getText().toString());
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With the key tone off, the balance_no text is shown in place of the voice name. The
		// background image is reloaded from its stored location on every resume.
		if (!OtherConfApp.getIsToneOpen(this)) {
			currKeyboardVoice.setText(R.string.balance_no);
		} else {
			currKeyboardVoice.setText(OtherConfApp.getKeyBoardVoice(this));
		}
		ImageLoader.getInstance().displayImage(OtherConfApp.getKeyBoardBg(this), currKeyboardBg);
		
	}
}
