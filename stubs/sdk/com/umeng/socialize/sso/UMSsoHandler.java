// Stand-in for the Umeng social share SDK (com.umeng.socialize.sso.UMSsoHandler; outside SDK, not shipped here).
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

/** A share platform; adding it puts the platform on the share board. */
public abstract class UMSsoHandler {
	public abstract SHARE_MEDIA getPlatform();

	public void addToSocialSDK() {
		SocializeConfig.addHandler(this);
	}
}
