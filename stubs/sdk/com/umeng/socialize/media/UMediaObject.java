// Stand-in for the Umeng social share SDK (com.umeng.socialize.media.UMediaObject; outside SDK, not shipped here).
package com.umeng.socialize.media;

/** Anything that can be put on the share board. */
public interface UMediaObject {
}
