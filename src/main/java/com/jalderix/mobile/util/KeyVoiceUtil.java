package com.jalderix.mobile.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

import com.jalderix.mobile.app.OtherConfApp;

import java.util.Arrays;

/**
 * Dial pad key sounds, made with ToneGenerator in the voice the user chose.
 */
public class KeyVoiceUtil {
	public static KeyVoiceUtil getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/** The voices: the digit's DTMF tone, the same softer and shorter, one short beep for every key. */
	public static final String[] VOICES = { "经典按键音", "柔和按键音", "嘀嗒提示音" };

	private static final int[] DTMF = { ToneGenerator.TONE_DTMF_0,
			ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2,
			ToneGenerator.TONE_DTMF_3, ToneGenerator.TONE_DTMF_4,
			ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_6,
			ToneGenerator.TONE_DTMF_7, ToneGenerator.TONE_DTMF_8,
			ToneGenerator.TONE_DTMF_9 };

	private ToneGenerator mTone;
	private int mVoice;

	/** Loads the voice saved in the settings. */
	public synchronized void init(Context context) {
		release();
		mVoice = Math.max(0, Arrays.asList(VOICES).indexOf(
				OtherConfApp.getKeyBoardVoice(context)));
		try {
			mTone = new ToneGenerator(AudioManager.STREAM_DTMF, mVoice == 1 ? 40 : 80);
		} catch (RuntimeException e) {
			// no audio
			e.printStackTrace();
		}
	}

	/** Plays the key of digit 0-9. */
	public synchronized void play(int digit) {
		if (mTone == null) {
			return;
		}
		if (mVoice == 2) {
			mTone.startTone(ToneGenerator.TONE_PROP_BEEP, 60);
		} else {
			mTone.startTone(DTMF[digit], mVoice == 1 ? 100 : 150);
		}
	}

	public synchronized void destroy() {
		release();
	}

	private void release() {
		if (mTone != null) {
			mTone.release();
			mTone = null;
		}
	}

	private static class InstanceHolder {
		public static volatile KeyVoiceUtil INSTANCE = new KeyVoiceUtil();
	}
}
