// Stand-in for the Umeng social share SDK (com.umeng.socialize.controller.UMSocialService; outside SDK, not shipped here).
// No board is drawn and nothing is sent: it keeps the contents, the text and whether the board is
// open, so a test can read what the app asked to share.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	// One content per kind (WeiXin, circle, QQ, QZone); a later one of the same kind replaces it.
	private final Map<Class<?>, UMediaObject> medias = new LinkedHashMap<>();
	private String shareContent;
	private boolean boardOpen;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(UMediaObject media) {
		medias.put(media.getClass(), media);
	}

	public void setShareContent(String text) {
		shareContent = text;
	}

	public void openShare(Activity activity, boolean directShare) {
		boardOpen = true;
	}

	public void dismissShareBoard() {
		boardOpen = false;
	}

	public boolean isShareBoardOpen() {
		return boardOpen;
	}

	public String getShareContent() {
		return shareContent;
	}

	public List<UMediaObject> getShareMedias() {
		return new ArrayList<>(medias.values());
	}
}
