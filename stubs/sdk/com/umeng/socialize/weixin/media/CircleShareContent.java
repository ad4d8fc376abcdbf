// Stand-in for the Umeng social share SDK (com.umeng.socialize.weixin.media.CircleShareContent; outside SDK, not shipped here).
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
