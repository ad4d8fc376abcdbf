/*
 * Configures the Umeng social SDK for WeChat, WeChat Moments, QQ, QZone, Sina, SMS and email, then
 * opens its share board. getInstance stores the app IDs and keys in static fields before returning
 * the single instance, and share reads them when it builds each handler, so getInstance must be
 * called with credentials before share. The UMSocialService is created once, when InstanceHolder
 * first loads. The openShare flag records that share opened the board, so dismissShareBoard closes
 * it only in that case.
 */
package com.quabevia.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.File;

public class ShareManager {
	
	/**
	 * This field is static but assigned in the private constructor, so it stays null until
	 * getInstance is first called; dismissShareBoard checks for that.
	 */
	private static UMSocialService mController;
	private static boolean openShare;
	
	private ShareManager() {
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	}
	
	/**
	 * Credentials are overwritten on every call while the instance is shared, so share uses the
	 * values from the most recent call.
	 */
	public static ShareManager getInstance(String WEIXIN_APPID ,String WEIXIN_APPSECRET ,String QQ_APPID ,String QQ_APPKEY){
		ShareManager.WEIXIN_APPID = WEIXIN_APPID;
		ShareManager.WEIXIN_APPSECRET = WEIXIN_APPSECRET;
		ShareManager.QQ_APPID = QQ_APPID;
		ShareManager.QQ_APPKEY = QQ_APPKEY;
		return InstanceHolder.INSTANCE;
	}
	
	
	/**
	 * With this holder, INSTANCE is created, and the constructor runs, only when getInstance first
	 * touches InstanceHolder.
	 */
	private static class InstanceHolder {
		public static volatile ShareManager INSTANCE = new ShareManager();
	}
	
	
	
	
	public static String WEIXIN_APPID    = "";
	public static String WEIXIN_APPSECRET= "";
	public static String QQ_APPID        = "";
	public static String QQ_APPKEY       = "";
	
	public void share(Activity context ,String title ,String targeturl ,String wxContent ,Object resource ,boolean isWebView) {
		// 微信
		UMWXHandler wxHandler = new UMWXHandler(context ,WEIXIN_APPID ,WEIXIN_APPSECRET);
		wxHandler.addToSocialSDK();
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// When resource is a String image reference, WeChat gets no text and shows only title,
		// link and image; other resource types keep wxContent as its text.
		weixinContent.setShareContent(resource instanceof String ? null : wxContent);
		weixinContent.setTitle(title);
		// With isWebView set, the link becomes wxContent itself, so wxContent must hold a URL in
		// that mode. The override also reaches Moments, QQ and QZone, which read targeturl later.
		if (isWebView) {
			targeturl = wxContent;
		}
		weixinContent.setTargetUrl(targeturl);
		weixinContent.setShareImage(getUMImage(context ,resource));
		mController.setShareMedia(weixinContent);
		// 微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(context ,WEIXIN_APPID ,WEIXIN_APPSECRET);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(wxContent);
		// Moments uses wxContent for both text and title; the title argument is not used here.
		circleMedia.setTitle(wxContent);
		circleMedia.setShareImage(getUMImage(context ,resource));
		circleMedia.setTargetUrl(targeturl);
		mController.setShareMedia(circleMedia);
		// QQ
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(context ,QQ_APPID ,QQ_APPKEY);
		qqSsoHandler.addToSocialSDK();
		QQShareContent qqShareContent = new QQShareContent();
		// QQ follows the same rule as WeChat: no text when resource is a String.
		qqShareContent.setShareContent(resource instanceof String ? null : wxContent);
		qqShareContent.setTitle(title);
		qqShareContent.setShareImage(getUMImage(context ,resource));
		qqShareContent.setTargetUrl(targeturl);
		mController.setShareMedia(qqShareContent);
		// QQ空间
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(context ,QQ_APPID ,QQ_APPKEY);
		qZoneSsoHandler.addToSocialSDK();
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(wxContent);
		qzone.setTargetUrl(targeturl);
		qzone.setTitle(title);
		qzone.setShareImage(getUMImage(context ,resource));
		mController.setShareMedia(qzone);
		// 新浪
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// 短信
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();
		// 邮件
		EmailHandler emailHandler = new EmailHandler();
		emailHandler.addToSocialSDK();
		
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL);
		// This is the default text for platforms given no media of their own here, such as Sina,
		// SMS and email.
		mController.setShareContent(wxContent);
		mController.openShare(context ,false);
		openShare = true;
	}
	
	/**
	 * 获取umImage(目前只能获取的图片)
	 */
	private UMImage getUMImage(Context context ,Object res) {
		UMImage umImage = null;
		try {
			if (res instanceof Integer) {
				umImage = new UMImage(context ,Integer.parseInt(String.valueOf(res)));
			} else if (res instanceof String) {
				umImage = new UMImage(context, String.valueOf(res));
			} else if (res instanceof Bitmap) {
				umImage = new UMImage(context, (Bitmap)res);
			} else if (res instanceof File) {
				umImage = new UMImage(context, (File)res);
			} else if (res instanceof byte[]) {
				throw new IllegalStateException("param not have byte[]");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return umImage;
	}

	/**
	 * Returns true only when share opened the board and it has not yet been dismissed. It then
	 * closes the board and clears the flag, so a second call returns false.
	 */
	public static boolean dismissShareBoard() {
		boolean b = (mController != null && openShare);
		if (b) {
			mController.dismissShareBoard();
			openShare = false;
		}
		return b;
	}
}
