// Stand-in for the Umeng analytics SDK's online-config listener (outside SDK, not shipped here).
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
	void onDataReceived(JSONObject data);
}
