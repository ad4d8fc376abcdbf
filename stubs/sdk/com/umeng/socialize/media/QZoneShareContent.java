// Stand-in for the Umeng social share SDK (com.umeng.socialize.media.QZoneShareContent; outside SDK, not shipped here).
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
