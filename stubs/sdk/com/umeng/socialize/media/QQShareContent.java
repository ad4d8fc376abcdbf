// Stand-in for the Umeng social share SDK (com.umeng.socialize.media.QQShareContent; outside SDK, not shipped here).
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
