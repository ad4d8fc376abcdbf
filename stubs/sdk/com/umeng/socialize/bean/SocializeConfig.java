// Stand-in for the Umeng social share SDK (com.umeng.socialize.bean.SocializeConfig; outside SDK, not shipped here).
// Keeps the platforms added to the share board and their order.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class SocializeConfig {
	private static final Map<SHARE_MEDIA, UMSsoHandler> handlers = new EnumMap<>(SHARE_MEDIA.class);
	private List<SHARE_MEDIA> platformOrder = new ArrayList<>();

	/** Adds a platform handler to the share SDK (what UMSsoHandler.addToSocialSDK does too). */
	public static void addHandler(UMSsoHandler h) {
		synchronized (handlers) {
			handlers.put(h.getPlatform(), h);
		}
	}

	public void setSsoHandler(UMSsoHandler h) {
		addHandler(h);
	}

	public void setPlatformOrder(SHARE_MEDIA... order) {
		platformOrder = new ArrayList<>(Arrays.asList(order));
	}
}
