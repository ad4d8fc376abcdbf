// Stand-in for the Umeng social share SDK (com.umeng.socialize.bean.SHARE_MEDIA; outside SDK, not shipped here).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA, TENCENT, SMS, EMAIL
}
