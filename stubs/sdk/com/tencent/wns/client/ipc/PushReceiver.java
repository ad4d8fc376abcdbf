// Stand-in for the Tencent WNS SDK's com.tencent.wns.client.ipc.PushReceiver (outside SDK, not shipped here).
// A service the WNS process would hand pushes to; here a test calls onPushReceived itself.
package com.tencent.wns.client.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.wns.client.data.PushData;

public abstract class PushReceiver extends Service {
	public abstract boolean onPushReceived(PushData[] pushes);

	public abstract void onWnsTimer(String id, boolean expired);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
