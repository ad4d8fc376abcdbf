/*
 * Reacts to phone-state broadcasts, and each one first records in OtherConfApp.sOffhook whether
 * the state is off-hook. A ringing state counts only when it arrives within 15 seconds of
 * OtherConfApp.sCallStartTime. It then publishes a PhoneStateEvent, may start
 * AutoAnswerIntentService and stores the caller's number in CallLogManager. An idle state tears
 * down PhoneWidget.
 */
package com.jalderix.mobile.receiver;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.quabevia.framework.log.NLog;
import com.quabevia.framework.notification.NotificationCenter;
import com.jalderix.mobile.app.CallLogManager;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.data.PhoneStateEvent;
import com.jalderix.mobile.service.AutoAnswerIntentService;
import com.jalderix.mobile.view.PhoneWidget;

/**
 * 来电事件，有人呼入
 */
public class AutoAnswerReceiver extends BaseBroadcastReceiver {
	private static final String TAG = "AutoAnswerReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		String sPhoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		NLog.d(TAG, "onReceive_phoneState=%s", sPhoneState);
		OtherConfApp.sOffhook = sPhoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK);
		if(sPhoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)){//来电到达
			long gapTime = System.currentTimeMillis()-OtherConfApp.sCallStartTime;
			NLog.d(TAG, "onReceive_gapTime=%s",gapTime);
			// Example: a call started at 0 ms that rings at 12000 ms gives a gap of 12000 and is
			// handled, while a ring at 20000 ms is ignored entirely.
			if (gapTime<=15000) {
				PhoneStateEvent stateEvent = new PhoneStateEvent();
				stateEvent.eventCode = 200;
				NotificationCenter.defaultCenter().publish(stateEvent);
				if (OtherConfApp.getIsAutonRing(context)) {
					Intent intentService = new Intent(context,AutoAnswerIntentService.class);
					context.startService(intentService);
				}
				String sIncomingNum = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				NLog.d(TAG, "onReceive_incomingNum=%s",sIncomingNum);
				// A missing number is stored as "-2", so incomingNumber is never null after this
				// branch.
				CallLogManager.getInstance().incomingNumber = ((sIncomingNum==null)?"-2":sIncomingNum);
			}
		}else if(sPhoneState.equals(TelephonyManager.EXTRA_STATE_IDLE)){//结束呼叫
			PhoneWidget.onDestroy();
		}else if(sPhoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){//摘机
			
		}
	}
}
