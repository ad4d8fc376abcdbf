/*
 * Receives WNS push batches and decodes each non-null item's buffer as a UTF-8 UniAttribute.
 * getPushInfo turns the decoded payload into a PushInfo, which is then only logged. Because the
 * try wraps the whole loop, an ObjectCreateException ends processing of the remaining items
 * silently, and onPushReceived returns true in every case. The KEY_ constants name the attribute
 * fields read from the payload, and onWnsTimer ignores timer callbacks.
 */
package com.jalderix.mobile.receiver;

import com.qq.jce.wup.ObjectCreateException;
import com.qq.jce.wup.UniAttribute;
import com.tencent.wns.client.data.PushData;
import com.tencent.wns.client.ipc.PushReceiver;
import com.tencent.wns.client.log.WnsClientLog;

/**
 * 接收WNS推送消息
 */
public class WNSPushReceiver extends PushReceiver{
	private static final String TAG = "WNSPushReceiver";
	private static final String ENCODE = "utf-8";
	//--------------------------------
	private static final String KEY_PUSHTYPE = "pushtype";
	private static final String KEY_ICON = "icon";
	private static final String KEY_TITLE = "title";
	private static final String KEY_CONTENT = "conent";
	private static final String KEY_SOUND = "sound";
	private static final String KEY_SHCEMAURLAND = "shcemaUrlAnd";
	private static final String KEY_COUNT = "count";
	private static final String KEY_NICKNAME = "nickname";
	//--------------------------------
	@Override
	public boolean onPushReceived(PushData[] pushData) {
		try {
			for (PushData push : pushData) {
				if(push != null){
					WnsClientLog.i(TAG, "receive push , push.time=" + push.getTime() + ", push.buff=" + push.getData());
					UniAttribute attr = new UniAttribute();
					attr.setEncodeName("utf-8");
					attr.decode(push.getData());
					PushInfo pushInfo = getPushInfo(attr);
					WnsClientLog.i(TAG, "receive business push=" + pushInfo);
					// A null result means the payload had no pushtype or a non-numeric one.
					if (pushInfo == null) {
						pushInfo = new PushInfo();
						pushInfo.title = "empty push";
						continue;
					}
				}
			}
		} catch (ObjectCreateException e) {
		}
		return true;
	}

	@Override
	public void onWnsTimer(String id, boolean expired) {
	
	}
	
	/**
	 * Builds a PushInfo only when pushtype is present and parses as an int: for example, "3"
	 * yields pushtype 3, while "abc" or a missing key yields null. The other fields are each cast
	 * to String and may be null.
	 */
	private PushInfo getPushInfo(UniAttribute uniAttribute) {
		PushInfo pi = null;
		String pushtype = (String) uniAttribute.get(KEY_PUSHTYPE);
		if (pushtype != null) {
			pi = new PushInfo();
			try {
				pi.pushtype = Integer.parseInt(pushtype);
			} catch (NumberFormatException e) {
				return null;
			}
			pi.title = (String) uniAttribute.get(KEY_TITLE);
			pi.content = (String) uniAttribute.get(KEY_CONTENT);
			pi.iconUrl = (String) uniAttribute.get(KEY_ICON);
			pi.schemaUrlAnd = (String) uniAttribute.get(KEY_SHCEMAURLAND);
			pi.sound = (String) uniAttribute.get(KEY_SOUND);
			pi.count = (String) uniAttribute.get(KEY_COUNT);
			pi.nickname = (String) uniAttribute.get(KEY_NICKNAME);
		}
		return pi;
	}
	
	/**
	 * Value holder for one decoded push; action is never set in this class and stays null, and
	 * toString lists every field for logging.
	 */
	private static class PushInfo {
		private int pushtype;
		private String iconUrl;//推送iconUrl
		private String title;//推送title
		private String content;
		private String sound;
		private String schemaUrlAnd;
		private String action;
		private String count;
		private String nickname;
		
		@Override
		public String toString() {
			return "PushInfo [pushtype=" + pushtype + ", iconUrl=" + iconUrl + ", title=" + title + ", content="
					+ content + ", sound=" + sound + ", schemaUrlAnd=" + schemaUrlAnd + ", action=" + action + ", count="
					+ count + ", nickname=" + nickname + "]";
		}
	}
}
