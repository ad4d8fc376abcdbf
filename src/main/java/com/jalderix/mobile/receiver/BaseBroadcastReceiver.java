package com.jalderix.mobile.receiver;

import android.content.BroadcastReceiver;

/**
 * Base of the app's broadcast receivers.
 */
public abstract class BaseBroadcastReceiver extends BroadcastReceiver {
}
