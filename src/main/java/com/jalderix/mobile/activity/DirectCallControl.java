/*
 * Runs the screen for an outgoing direct call hosted by CallWaitActivity. onCreate binds the
 * views, registers the proximity listener when the black-screen option is on, saves and then
 * raises the stream volumes, and places the call through SipManager with a 15-second timeout
 * queued on mHandler. Progress arrives as CallStateEvent through NotificationCenter. onEvent maps
 * each event code to callState, starts the chronometer on code 201 and starts the end animations,
 * whose last step finishes the activity. destroy restores audio and rx, releases players and
 * listeners and nulls context, so it must be the last call; onDestroy also writes a call log entry
 * before calling it.
 */
package com.jalderix.mobile.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.log.NLog;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.jalderix.mobile.app.CallLogManager;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.app.SipConfApp;
import com.jalderix.mobile.app.SipManager;
import com.jalderix.mobile.app.UEManager;
import com.jalderix.mobile.data.CallStateEvent;
import com.jalderix.mobile.data.ClearDialPadNumEvent;
import com.jalderix.mobile.data.base.BaseEvent;
import com.jalderix.mobile.util.SystemUtil;
import com.jalderix.yic.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytsip.sytsua.sytsua;

public class DirectCallControl implements OnClickListener, Subscriber<BaseEvent> {

    /**
     * Message code for mHandler only. It is never compared with callState, so sharing the number
     * 18 with CALL_RING causes no clash.
     */
    private static final int WHAT_CALLOUT_TIMEOUT = 18;
    /**
     * Values stored in callState; onPause, isRing, onHangup and the handler test them to decide
     * what to show or do.
     */
    private static final int CALL_OUTING = 10;
    private static final int CALL_OUTING_FAIL = 11;
    private static final int CALL_CALLLINE = 13;
    private static final int CALL_RING = 18;
    private static final int CALL_SUCCESS = 19;
    private static final int CALL_HANGUP = 16;
    private static final int CALL_END = 20;
    private static final String TAG = "DirectCallControl";

    private View keyboardLayout;

    private TextView keyboardTextView;

    private TextView muteTextView;

    private TextView speakerTextView;

    private TextView changeLineTextView;

    private CallWaitActivity context;

    /**
     * Set only by onHangup. It makes repeated hangups no-ops, stops destroy from hanging up a
     * second time and stops code 200 from replaying the end animation.
     */
    private boolean isClose;

    private TextView hangupTextView;

    private AudioManager mAudioManager;

    private int callState;
    /**
     * Set to 2 by outCall and written to the call log as a string by onDestroy.
     */
    private int callType;
    /**
     * Wall-clock start time of the attempt, set in outCall and stored in the call log.
     */
    private long date;
    /**
     * Talk time in whole seconds, derived from the chronometer base. 0 means not yet computed, so
     * onDestroy computes it only in that case.
     */
    private int duration;

    /**
     * Receive level saved by the first mute; 0 means nothing is saved. destroy writes it back when
     * it is still nonzero.
     */
    private int rx;

    private View vBlackScreen;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private Chronometer mChronometer;

    private MediaPlayer mediaPlayer;
    private EditText etDtmf;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs when the 15-second timeout fires or when the change-line button posts the same
            // code. Both cases call autoGotoReCall, and the call state decides which teardown
            // follows.
            if (msg.what == WHAT_CALLOUT_TIMEOUT) {
                context.autoGotoReCall();
                if (callState == CALL_CALLLINE) {
                    // A call that was answered (its timer started) is also written to the call log
                    // through onDestroy, which computes its duration. Otherwise only resources are
                    // released.
                    if (mChronometer.getBase() > 0) {
                        onDestroy();
                    } else {
                        destroy();
                    }
                    UEManager.onClickEvent("calline", SystemUtil.getNetworkName(AppConfigure.getAppContext()));
                } else {
                    destroy();
                    UEManager.onClickEvent("decallt", SystemUtil.getNetworkName(AppConfigure.getAppContext()));
                }
            }
        }
    };

    /**
     * Indexed by the integer tag that initView sets on each keypad view. Position i matches
     * tagIds[i] and TONES[i]; for example, tag 10 gives '*' and TONE_DTMF_S.
     */
    private static final char[] DTMF_DIGITS = new char[]{
            '1', '2', '3', '4', '5', '6', '7', '8', '9', '0',

            '*', '#'};
    private final static int[] TONES = new int[]{
            ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2,
            ToneGenerator.TONE_DTMF_3, ToneGenerator.TONE_DTMF_4,
            ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_6,
            ToneGenerator.TONE_DTMF_7, ToneGenerator.TONE_DTMF_8,
            ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_0,
            ToneGenerator.TONE_DTMF_S,
            ToneGenerator.TONE_DTMF_P,

    };

    /**
     * Each keypad press echoes the digit into etDtmf and sends it over SIP. When the tone option
     * is on, it also plays a 150 ms local tone. The ToneGenerator is created on first use and
     * released in destroy.
     */
    private OnClickListener dtmfClickLis = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int index = Integer.parseInt(v.getTag().toString());
            char digit = DTMF_DIGITS[index];
            etDtmf.append(String.valueOf(digit));
            SipManager.sipSendDTMF(digit, 1);
            if (OtherConfApp.getIsToneOpen(context)) {
                try {
                    if (mTonePlayer == null) {
                        mTonePlayer = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
                    }
                    mTonePlayer.startTone(TONES[index], 150);//tone duration in ms
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    };
    private View userIconLayout;
    private ToneGenerator mTonePlayer;

    /**
     * Order matters here. The views must exist before the CallStateEvent subscription because
     * onEvent uses mChronometer. initVolum must save the old volumes before setVolume(true)
     * overwrites them. outCall runs last, so events and the timeout only arrive once everything is
     * set up.
     */
    public void onCreate(CallWaitActivity context) {
        this.context = context;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
        NotificationCenter.defaultCenter().subscriber(CallStateEvent.class, this);
        // The sensor is registered only when this option is set, and destroy checks sensorManager
        // for null before unregistering.
        if (OtherConfApp.getIsBlackScreen(context)) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            // proximity sensor blanks the screen near the ear
            proximitySensor = sensorManager
                    .getDefaultSensor(Sensor.TYPE_PROXIMITY);
            sensorManager.registerListener(mProximityListener, proximitySensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        initVolum();
        setVolume(true);
        mAudioManager.setSpeakerphoneOn(false);
        // Sets the same receive value that onClick uses when it unmutes, so each call starts
        // unmuted.
        sytsua.sytUaSetRx(1);
        // Read after setVolume(true), so the volume keys step from the raised call level and not
        // the level saved before the call.
        currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        initDialMsg();
        outCall();
    }

    private void initView() {
        mChronometer = (Chronometer) context.findViewById(R.id.chronometer);
        // A base of 0 marks "never answered". The handler, onDestroy and code 200 test base > 0,
        // and code 201 replaces it with elapsedRealtime.
        mChronometer.setBase(0);
        vBlackScreen = context.findViewById(R.id.v_screen_black);
        etDtmf = (EditText) context.findViewById(R.id.et_dtmf);
        etDtmf.setCursorVisible(false);//set the cursor invisable
        // TYPE_NULL keeps the soft keyboard from opening; the field is filled only by the keypad
        // listener.
        etDtmf.setInputType(InputType.TYPE_NULL);
        int[] tagIds = new int[]{
                R.id.iv_dial_1, R.id.iv_dial_2, R.id.iv_dial_3, R.id.iv_dial_4, R.id.iv_dial_5, R.id.iv_dial_6, R.id.iv_dial_7, R.id.iv_dial_8, R.id.iv_dial_9, R.id.iv_dial_0, R.id.iv_dial_xing, R.id.iv_dial_jing
        };
        // The tag is the array position used by dtmfClickLis. These views never reach onClick,
        // which reuses tags as timestamps.
        for (int i = 0; i < tagIds.length; i++) {
            View v = context.findViewById(tagIds[i]);
            v.setOnClickListener(dtmfClickLis);
            v.setTag(i);
        }
        context.findViewById(R.id.ll_smk).setVisibility(View.VISIBLE);
        speakerTextView = (TextView) context.findViewById(R.id.tv_call_speaker);
        keyboardTextView = (TextView) context.findViewById(R.id.tv_call_keypad);
        muteTextView = (TextView) context.findViewById(R.id.tv_call_mute);
        speakerTextView.setOnClickListener(this);
        keyboardTextView.setOnClickListener(this);
        muteTextView.setOnClickListener(this);
        hangupTextView = (TextView) context.findViewById(R.id.tv_call_hangup);
        changeLineTextView = (TextView) context.findViewById(R.id.tv_call_line);
        changeLineTextView.setVisibility(View.VISIBLE);
        changeLineTextView.setOnClickListener(this);
        keyboardLayout = context.findViewById(R.id.ll_keyboard_layout);
        userIconLayout = context.findViewById(R.id.ll_usericon_layout);
    }

    private JSONObject dialMsg;

    /**
     * Loads a JSON map from result codes to messages. An empty setting or malformed JSON leaves
     * dialMsg null, and getDialMsg then falls back to its default text.
     */
    private void initDialMsg() {
        String dialmsg = OtherConfApp.getDialMsg(context);
        if (!TextUtils.isEmpty(dialmsg)) {
            try {
                dialMsg = new JSONObject(dialmsg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the key "c" plus the code; for example, result 486 reads "c486". A missing map, a
     * missing or null key, or a JSON error all return dial_msg_no.
     */
    private String getDialMsg(int code) {
        if (dialMsg != null && !dialMsg.isNull("c" + code)) {
            try {
                return dialMsg.getString("c" + code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return context.getString(R.string.dial_msg_no);
    }

    /**
     * The display setting chooses which configured prefix goes in front of the number. The
     * 15-second timeout starts right after dialing and is cleared by codes 200, 201 and 202, or by
     * destroy.
     */
    private void outCall() {
        String prefix = null;
        if (OtherConfApp.getIsDisplay(context)) {
            prefix = SipConfApp.getPrefixDisplay(context);
        } else {
            prefix = SipConfApp.getPrefixHide(context);
        }
        date = System.currentTimeMillis();
        callType = 2;
        callState = CALL_OUTING;
        SipManager.sipCallOut(prefix + context.phone);
        sendTimeOut();
        UEManager.onClickEvent("decall2");
        NotificationCenter.defaultCenter().publish(new ClearDialPadNumEvent());
    }

    /**
     * A player is stopped and released only while it is playing or looping. Any exception from the
     * player is ignored.
     */
    private void stopMedia() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying() || mediaPlayer.isLooping()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Setting CALL_HANGUP before the hangup lets a later code 200 show call_end instead of
     * caller_hangup.
     */
    public void onHangup() {
        if (!isClose) {
            isClose = true;
            callState = CALL_HANGUP;
            SipManager.sipCallHangUp();
            setEndAnim();
        }
    }

    /**
     * The tag on each control holds the time of its last accepted click, so a click within 500 ms
     * of it is ignored. With a tag of 1000, a click at 1400 is dropped and a click at 1500 runs
     * and stores 1500.
     */
    @Override
    public void onClick(View v) {
        try {
            Object bTime = v.getTag();
            if (bTime == null || System.currentTimeMillis() - Long.parseLong(String.valueOf(bTime)) >= 500) {
                v.setTag(System.currentTimeMillis());
                switch (v.getId()) {
                    case R.id.tv_call_speaker:
                        // The button's selected state mirrors the speakerphone state.
                        v.setSelected(!v.isSelected());
                        mAudioManager.setSpeakerphoneOn(v.isSelected());
                        break;
                    case R.id.tv_call_keypad:
                        v.setSelected(!v.isSelected());
                        if (v.isSelected()) {
                            keyboardLayout.setVisibility(View.VISIBLE);
                            userIconLayout.setVisibility(View.GONE);
                        } else {
                            // Closing the keypad clears the digits typed so far.
                            etDtmf.setText("");
                            userIconLayout.setVisibility(View.VISIBLE);
                            keyboardLayout.setVisibility(View.GONE);
                        }
                        break;

                    case R.id.tv_call_mute:
                        v.setSelected(!v.isSelected());
                        try {
                            // The original receive level is read only once, before the first mute.
                            // A successful unmute (return 0) clears rx so the next mute reads it
                            // again; if the call ends while muted, destroy restores it.
                            if (rx == 0) {
                                rx = sytsua.sytUaGetRxLevel();
                                NLog.d("test", "-----------rx=%s", rx);
                            }
                            if (v.isSelected()) {
                                sytsua.sytUaSetRx(0);
                            } else {
                                int r = sytsua.sytUaSetRx(1);
                                if (r == 0) {
                                    rx = 0;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case R.id.tv_call_line:
                        // Hides this button and the control row, marks CALL_CALLLINE and posts the
                        // timeout code with no delay, so the handler runs the recall and teardown
                        // path. The hangup is sent as well.
                        v.setVisibility(View.GONE);
                        context.findViewById(R.id.ll_smk).setVisibility(View.GONE);
                        callState = CALL_CALLLINE;
                        mHandler.sendEmptyMessage(WHAT_CALLOUT_TIMEOUT);
                        SipManager.sipCallHangUp();
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onBackPressed() {
    }

    protected void onResume() {
    }

    /**
     * While dialing, ringing or connected, leaving the screen posts an ongoing notification that
     * leads back to it. destroy cancels it.
     */
    protected void onPause() {
        if (callState == CALL_OUTING || callState == CALL_RING || callState == CALL_SUCCESS) {
            showCallingNotification();
        }
    }

    /**
     * 挂断或呼叫结束后的动画
     */
    private void setEndAnim() {
        // Waves 2 and 3 vanish at once, and the other views shrink or fade and become invisible.
        // The chronometer is faded only while it is shown. The mute and speaker slides, once both
        // have ended, shrink the keypad button, and the end of that shrink finishes the activity.
        context.wave2.setVisibility(View.GONE);
        context.wave3.setVisibility(View.GONE);
        starScaleAlphaAnim(context.wave1);
        startAlphaAnim(context.tvCallName, 500);
        startAlphaAnim(context.tvState, 500);
        if (isShowTime) {
            startAlphaAnim(mChronometer, 500);
        }
        starScaleAlphaAnim(context.mIvIcon);
        starScaleAlphaAnim(context.wave1);
        startTranslateAnim(speakerTextView);
        startTranslateAnim(muteTextView);
        startAlphaAnim(changeLineTextView, 1000);
        startAlphaAnim(hangupTextView, 1000);
    }

    /**
     * 移动 渐变动画
     */
    private void startTranslateAnim(final TextView textView) {
        // The x shift is the keypad button's window x minus this view's. With the keypad at x=300
        // and mute at x=100, mute slides 200 px right while fading out over 500 ms.
        int[] sp = new int[2];
        keyboardTextView.getLocationInWindow(sp);
        int[] ep = new int[2];
        textView.getLocationInWindow(ep);
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, sp[0] - ep[0], 0, 0);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        set.addAnimation(translateAnimation);
        set.addAnimation(alphaAnimation);
        set.setDuration(500);// 设置动画的过渡时间
        set.setRepeatCount(0);
        set.setRepeatMode(Animation.REVERSE);
        textView.startAnimation(set);
        set.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Views are matched by id. Each flag records that its slide has ended, and the
                // keypad shrink starts only once both are true, whichever ends last.
                if (textView.getId() == muteTextView.getId()) {
                    muteTextView.setVisibility(View.GONE);
                    muteAnimEnded = true;
                }
                if (textView.getId() == speakerTextView.getId()) {
                    speakerTextView.setVisibility(View.GONE);
                    speakerAnimEnded = true;
                }
                if (muteAnimEnded && speakerAnimEnded) {
                    starScaleAlphaAnim(keyboardTextView);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 缩小消失动画
     */
    private void starScaleAlphaAnim(final View view) {
        // Shrinks the view to zero about its centre while fading it over 500 ms. When the view is
        // the keypad button, the end of the animation finishes the activity.
        AnimationSet set = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0);
        set.addAnimation(scaleAnimation);
        set.addAnimation(alphaAnimation);
        set.setDuration(500);// 设置动画的过渡时间
        view.startAnimation(set);
        set.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
                // This is the last step of the end sequence started by setEndAnim.
                if (view.getId() == keyboardTextView.getId()) {
                    context.finish();
                }
            }
        });
    }

    /**
     * Set by the slide-end listeners in startTranslateAnim; both must be true before the keypad
     * button shrinks.
     */
    private boolean muteAnimEnded;
    private boolean speakerAnimEnded;

    /**
     * 渐变消失动画
     */
    private void startAlphaAnim(final View view, int duration) {
        // Fades the view to transparent over the given duration, then makes it INVISIBLE so it
        // keeps its layout space.
        AlphaAnimation anim = new AlphaAnimation(1, 0f);
        anim.setDuration(duration);// 设置动画显示时间
        view.startAnimation(anim);
        anim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }
        });
    }

    protected void onDestroy() {
        NLog.d(TAG, "------------direct_onDestroy");
        try {
            // If code 200 already computed duration, it is kept. Otherwise an answered call gets
            // elapsed seconds minus 1: base 10000 ms and now 75500 ms give 65500/1000 = 65, then
            // 64.
            if (duration == 0) {
                if (mChronometer.getBase() > 0) {
                    duration = (int) ((SystemClock.elapsedRealtime() - mChronometer
                            .getBase()) / 1000) - 1;
                }
            }

            // A missing contact stores an empty name; duration and callType are stored as strings.
            CallLogManager.getInstance().insert(context.phone,
                    context.mContactInfo == null ? "" : context.mContactInfo.displayName, date,
                    duration + "", callType + "");
            destroy();
            // moneyPojo is cleared only when the call had positive talk time.
            if (duration > 0) {
                OtherConfApp.moneyPojo = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The pending timeout is removed first so it cannot run after teardown. setVolume(false) runs
     * before mAudioManager is nulled because it uses it. context is nulled last because
     * cancelNotification needs it. Nothing that reads context or mAudioManager may run after this.
     */
    private void destroy() {
        removeTimeOut();
        cancelNotification();
        if (rx != 0) {
            sytsua.sytUaSetRx(rx);
        }
        stopMedia();
        if (mTonePlayer != null) {
            mTonePlayer.release();
            mTonePlayer = null;
        }
        if (sensorManager != null && mProximityListener != null) {
            sensorManager.unregisterListener(mProximityListener);
        }
        if (mAudioManager != null) {
            mAudioManager.setSpeakerphoneOn(false);
            setVolume(false);
            mAudioManager = null;
        }

        NotificationCenter.defaultCenter()
                .unsubscribe(CallStateEvent.class, this);
        // Hangs up only when onHangup has not already done so.
        if (!isClose) {
            SipManager.sipCallHangUp();
        }
        context = null;
    }

    /**
     * Each volume key steps the call stream by one from the cached level. The level is then
     * re-read because the stored value is whatever the system applied. The method returns true for
     * every key code.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: //音量键向上
                mAudioManager.setStreamVolume(
                        AudioManager.STREAM_VOICE_CALL,
                        currentVolume + 1,
                        AudioManager.FLAG_SHOW_UI);//指定调整的幅度，并显示声音控件
                currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN: //音量键向下
                mAudioManager.setStreamVolume(
                        AudioManager.STREAM_VOICE_CALL,
                        currentVolume - 1,
                        AudioManager.FLAG_SHOW_UI);
                currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                break;
            default:
                break;
        }
        return true;
    }


    @Override
    public void onEvent(BaseEvent event) {
        if (event instanceof CallStateEvent) {
            CallStateEvent evt = (CallStateEvent) event;
            NLog.d(TAG, "CallStateEvent eventCode=%1$s; result=%2$s", evt.eventCode, evt.result);
            switch (evt.eventCode) {
                // Code 201 marks the call connected, cancels the timeout and starts the
                // chronometer from now. The positive base is what later marks the call as
                // answered.
                case 201:
                    callState = CALL_SUCCESS;
                    // Turns a callType of 3 into 1 so the answered call is logged with that type.
                    if (callType == 3) {
                        callType = 1;
                    }
                    context.onDeCallState(R.string.call_success);
                    removeTimeOut();
                    mChronometer.setBase(SystemClock.elapsedRealtime());
                    mChronometer.setVisibility(View.VISIBLE);
                    isShowTime = true;
                    mChronometer.start();
                    UEManager.onClickEvent("decall4");
                    break;

                // Code 202 marks ringing. Cancelling the timeout lets ringing last past 15
                // seconds.
                case 202:
                    callState = CALL_RING;
                    context.onDeCallState(R.string.call_ring);
                    removeTimeOut();
                    UEManager.onClickEvent("decall3");
                    break;
                case 200:
                    removeTimeOut();
                    String state = null;
                    // Integer division picks the result class: 200 gives 2 and shows a hangup
                    // text, chosen by whether this side hung up, while 486 gives 4 and shows the
                    // configured dial message.
                    if (evt.result / 100 == 2) {
                        if (callState == CALL_HANGUP) {
                            state = context.getString(R.string.call_end);
                        } else {
                            state = context.getString(R.string.caller_hangup);
                        }
                    } else {
                        state = getDialMsg(evt.result);
                    }
                    context.onDeCallState(state);
                    callState = CALL_END;
                    mChronometer.stop();
                    isShowTime = false;
                    // The animation is skipped if onHangup already started it.
                    if (!isClose) {
                        setEndAnim();
                    }
                    // Uses the same formula as onDestroy. Computing duration here stops onDestroy
                    // from recomputing it later with a larger elapsed time.
                    if (mChronometer.getBase() > 0) {
                        duration = (int) ((SystemClock.elapsedRealtime() - mChronometer
                                .getBase()) / 1000) - 1;
                    }
                    // Buckets talk time for the report: under 60 s gives 1, under 300 gives 5,
                    // under 600 gives 10, under 1200 gives 20, and anything longer gives 0. For
                    // example, 250 s reports 5.
                    int time = 0;
                    if (duration < 60) {
                        time = 1;
                    } else if (duration < 300) {
                        time = 5;
                    } else if (duration < 600) {
                        time = 10;
                    } else if (duration < 1200) {
                        time = 20;
                    }
                    UEManager.onClickEvent("decall5", evt.result + "(" + time + ")");
                    break;

                // Code 205 with result 100, 101 or any other nonzero value ends the attempt with
                // its own message and the end animation. A result of 0 changes nothing.
                case 205:
                    if (evt.result == 100) {
                        callState = CALL_OUTING_FAIL;
                        context.onDeCallState(R.string.call_service_null);
                        setEndAnim();
                    } else if (evt.result == 101) {
                        callState = CALL_OUTING_FAIL;
                        context.onDeCallState(R.string.call_exception);
                        setEndAnim();
                    } else if (evt.result != 0) {
                        callState = CALL_OUTING_FAIL;
                        context.onDeCallState(R.string.call_so_exception);
                        setEndAnim();
                    }
                    break;
            }
        }
    }

    private void sendTimeOut() {
        // Fires after 15,000 ms. Unless it is cancelled first, the handler runs autoGotoReCall and
        // destroy.
        mHandler.sendEmptyMessageDelayed(WHAT_CALLOUT_TIMEOUT, 1000 * 15);
    }

    private void removeTimeOut() {
        mHandler.removeMessages(WHAT_CALLOUT_TIMEOUT);
    }

    public boolean isRing() {
        return callState == CALL_RING;
    }

    /**
     * Used both as the notification id and as the PendingIntent request code, so
     * cancelNotification removes the same notification that showCallingNotification posted.
     */
    private static final int NOTIFY_COME_BACK = 98259;

    private void showCallingNotification() {
        Notification notification = new Notification(R.drawable.icon, null, System.currentTimeMillis());
        // FLAG_NO_CLEAR keeps the notification from being removed by a clear-all. SINGLE_TOP
        // reuses the activity if it is already on top. The title is the contact name, or the
        // number when there is no contact.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        Intent intent = new Intent(context, CallWaitActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                NOTIFY_COME_BACK, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context,
                context.mContactInfo == null ? context.phone : context.mContactInfo.displayName,
                context.getString(R.string.notify_calling), contentIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFY_COME_BACK, notification);
    }

    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFY_COME_BACK);
    }

    /**
     * Saves four stream volumes and the audio mode so that setVolume(false) can restore them in
     * destroy.
     */
    private void initVolum() {// 获取现在的音量
        currMusicVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        currCallVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        currSystemVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        currRingVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
        currMode = mAudioManager.getMode();
    }

    private int currentVolume;
    private int currMusicVolume;
    private int currCallVolume;
    private int currSystemVolume;
    private int currRingVolume;
    private int currMode;

    /**
     * true raises the music, voice-call, system and ring streams to their maximum with no volume
     * UI and sets normal mode. false writes back the values saved by initVolum.
     */
    private void setVolume(boolean flag) {
        if (flag) {// 取全部流的最大号音量最大值
            int musicMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int callMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            int systemMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
            int ringMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicMax,
                    0);
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                    callMax, 0);
            mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,
                    systemMax, 0);
            mAudioManager.setStreamVolume(AudioManager.STREAM_RING, ringMax,
                    0);
            mAudioManager.setMode(AudioManager.MODE_NORMAL);// 音量模式，普通模式
        } else {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    currMusicVolume, 0);
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                    currCallVolume, 0);
            mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,
                    currSystemVolume, 0);
            mAudioManager.setStreamVolume(AudioManager.STREAM_RING,
                    currRingVolume, 0);
            mAudioManager.setMode(currMode);
        }
    }

    /**
     * A reading of exactly 0 shows the black overlay and goes fullscreen; any other value removes
     * both. The listener is registered only when the black-screen option is set.
     */
    SensorEventListener mProximityListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                try {
                    synchronized (this) {
                        float distance = event.values[0];
                        if (distance == 0) {
                            context.getWindow().addFlags(
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            vBlackScreen.setVisibility(View.VISIBLE);
                        } else {
                            vBlackScreen.setVisibility(View.GONE);
                            context.getWindow().clearFlags(
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * True from code 201 until code 200; setEndAnim fades the chronometer only while it is true.
     */
    private boolean isShowTime = false;
}
