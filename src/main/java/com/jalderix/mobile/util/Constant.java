/*
 * Holds app-wide string and char constants: system values, keys for saved settings, payment
 * channel names, broadcast actions and platform app ids. All are compile-time finals except
 * sWxAppId, which code can reassign at run time.
 */
package com.jalderix.mobile.util;

/**
 * 配置文件
 *
 */
public class Constant
{

    /**
     * 系统相关
     */
    public static final boolean DEBUGABLE = false;
    public static final String OS = "Android";
    public static final String PRODUCT = "yc";
    public static final String CARD_DEYX = "98";

    /**
     * 各项设置保存key
     */
    public static final String EXTRA_PHONE = "phone";
    /**
     * These values serve as keys and match only as exact strings, so changing one breaks any
     * lookup made with the old string.
     */
    public static final String EXTRA_CONTACT = "conatct";
    public static final String EXTRA_SIP_UID = "sip_uid";

    public static final String UNICOM = "unicom_direct";
    public static final String CMCC = "cmcc_direct";
    public static final String UNION_ = "upacp_direct";

    /**
     * action
     */
    public static final String CONF = "com.jalderix.init.conf";
    /**
     * Broadcast actions; DownloadUtil sends FORCED_PROGRESS with curLength and fileLength extras
     * on each progress update.
     */
    public static final String DIALPAD_STATE = "com.jalderix.show.dailpad";
    public static final String CLEAR_KEPADNUM = "com.jalderix.clear.keypadnum";
    public static final String FORCED_PROGRESS = "com.jalderix.progress";
    public static final String SWITCH_TAB = "com.jalderix.switch.tab";

    // 微信支付方式
    public static final String WEIXIN = "wechatApp1";

    /**
     * qq appid
     */
     public final static String QQ_APPID = "YOUR_QQ_APPID";
     public final static String QQ_APPKEY = "YOUR_QQ_APPKEY";
     /**
      * The only mutable field; it is process-wide, and every reader sees whatever value was last
      * assigned.
      */
     public static  String sWxAppId = "";
    public static final String WEIXIN_APPID = "YOUR_WEIXIN_APPID";
    public static final String WEIXIN_APPSECRET = "YOUR_WEIXIN_APPSECRET";
    // 支付宝支付方式
    public static final String ALIX = "alipay_wallet1";

    public static final char CH_JIN = 0x23;
    public static final char CH_XIN = 0x2605;
}
