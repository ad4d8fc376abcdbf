/*
 * Holds app-wide settings in three forms: preference values in the "other_conf" file read through
 * small typed helpers with defaults, server-supplied JSON texts and URLs kept as strings, and
 * static fields for session state that lasts only as long as the process. Every write uses apply,
 * so the next read sees it at once while it reaches disk later. The getters take a Context only to
 * open the preferences. The static fields are shared by every screen and reset when the process
 * restarts.
 */
package com.jalderix.mobile.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalderix.mobile.protocol.pojo.MoneyPojo;
import com.jalderix.mobile.protocol.pojo.RcmdUserPojo;
import com.jalderix.mobile.util.KeyVoiceUtil;
import com.jalderix.yic.R;

/**
 * User settings, server-given settings and texts, and the session state kept in static fields.
 */
public class OtherConfApp {

	/** When the last callback was requested; a ring within 15 s of it is that callback. */
	public static long sCallStartTime;
	/** The phone is off-hook (latest phone state). */
	public static volatile boolean sOffhook;
	/** Cached balance; null makes the account tab fetch it again. */
	public static MoneyPojo moneyPojo;
	public static RcmdUserPojo rcmdPojo;
	/** When rcmdPojo was last fetched, ms. */
	public static long refreshTime;
	/** Least time between two fetches of rcmdPojo, ms. */
	public static long refresh_limit_time = 60 * 1000;
	/** A login happened since the last user-info fetch. */
	public static boolean swithcLogin;
	/** {version, tips, down_url, forced_flag} of an available update, or null. */
	public static String[] newVersion;
	public static long adSplashTime;

	/**
	 * Every key in this class lives in this one preferences file.
	 */
	private static final String PREFS = "other_conf";
	private static final String DEF_KEYBOARD_BG = "drawable://" + R.drawable.bg_keypad_1;

	private static SharedPreferences sp(Context context) {
		// Android caches SharedPreferences per name, so opening the file on every call does not
		// read it again each time.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String getString(Context context, String key, String def) {
		// The default is returned both when the key was never saved and after a null value removed
		// it.
		return sp(context).getString(key, def);
	}

	// a null value removes the key, so its getter gives the default again
	private static void putString(Context context, String key, String value) {
		sp(context).edit().putString(key, value).apply();
	}

	private static boolean getBoolean(Context context, String key, boolean def) {
		// Every boolean setting falls back to the default each getter passes here.
		return sp(context).getBoolean(key, def);
	}

	private static void putBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).apply();
	}

	public static boolean haveNewVersion() {
		// newVersion is set and cleared elsewhere; being static, it is forgotten when the process
		// restarts.
		return newVersion != null;
	}

	/** The guide step running, -1 when none. */
	public static int getGuide(Context context) {
		// -1 is the default when no step has been saved; registration saves 10.
		return sp(context).getInt("guide", -1);
	}

	public static void saveGuide(Context context, int guide) {
		sp(context).edit().putInt("guide", guide).apply();
	}

	/** The pull-to-refresh hint step, -1 when none. */
	public static int getPullGuide(Context context) {
		return sp(context).getInt("pull_guide", -1);
	}

	public static void savePullGuide(Context context, int guide) {
		sp(context).edit().putInt("pull_guide", guide).apply();
	}

	public static boolean getIsToneOpen(Context context) {
		// The key tone is on by default.
		return getBoolean(context, "tone_open", true);
	}

	public static void saveIsToneOpen(Context context, boolean open) {
		putBoolean(context, "tone_open", open);
	}

	/** One of KeyVoiceUtil.VOICES. */
	public static String getKeyBoardVoice(Context context) {
		// The default is the first entry of KeyVoiceUtil.VOICES.
		return getString(context, "keyboard_voice", KeyVoiceUtil.VOICES[0]);
	}

	public static void saveKeyBoardVoice(Context context, String voice) {
		putString(context, "keyboard_voice", voice);
	}

	/** The dial pad background as an image-loader URI. */
	public static String getKeyBoardBg(Context context) {
		// An unset or removed value gives the default keypad image.
		return getString(context, "keyboard_bg", DEF_KEYBOARD_BG);
	}

	public static void saveKeyBoardBg(Context context, String uri) {
		putString(context, "keyboard_bg", uri);
	}

	/** The area code the user set for callbacks, "" when unset. */
	public static String getLocationCode(Context context) {
		// An empty string means the user set no area code.
		return getString(context, "location_code", "");
	}

	public static void saveLocationCode(Context context, String code) {
		putString(context, "location_code", code);
	}

	/** Show the caller's number. */
	public static boolean getIsDisplay(Context context) {
		// Defaults on: display, media and black screen start true; direct_34g and auto_ring start
		// false.
		return getBoolean(context, "display", true);
	}

	public static void saveIsDisplay(Context context, boolean display) {
		putBoolean(context, "display", display);
	}

	/** Play the waiting music. */
	public static boolean getIsMedia(Context context) {
		return getBoolean(context, "media", true);
	}

	public static void saveIsMedia(Context context, boolean media) {
		putBoolean(context, "media", media);
	}

	/** Direct calls on mobile data. */
	public static boolean isDirect34G(Context context) {
		return getBoolean(context, "direct_34g", false);
	}

	public static void saveIsDirect34G(Context context, boolean direct) {
		putBoolean(context, "direct_34g", direct);
	}

	/** Answer the callback ring by itself. */
	public static boolean getIsAutonRing(Context context) {
		return getBoolean(context, "auto_ring", false);
	}

	public static void saveIsAutonRing(Context context, boolean auto) {
		putBoolean(context, "auto_ring", auto);
	}

	/** Blank the screen near the ear during a call. */
	public static boolean getIsBlackScreen(Context context) {
		return getBoolean(context, "black_screen", true);
	}

	public static void saveIsBlackScreen(Context context, boolean black) {
		putBoolean(context, "black_screen", black);
	}

	/** The server lets the user see the Wi-Fi switch. */
	public static boolean getWifiToggle(Context context) {
		// This is the server's permission to show the switch, while wifi_toggle_states holds the
		// user's choice.
		return getBoolean(context, "wifi_toggle", false);
	}

	public static void saveWifiToggle(Context context, boolean show) {
		putBoolean(context, "wifi_toggle", show);
	}

	/** The user's switch: direct calls on Wi-Fi. */
	public static boolean getWifiToggleStates(Context context) {
		// This defaults to true, so the switch starts on the first time it is shown.
		return getBoolean(context, "wifi_toggle_states", true);
	}

	public static void saveWifiToggleStates(Context context, boolean on) {
		putBoolean(context, "wifi_toggle_states", on);
	}

	/** The server allows direct calls. */
	public static boolean getOpenDirect(Context context) {
		// The server permission starts false until a server response saves it.
		return getBoolean(context, "open_direct", false);
	}

	public static void saveOpenDirect(Context context, boolean open) {
		putBoolean(context, "open_direct", open);
	}

	public static boolean haveNewNotice(Context context) {
		// Starts false until a new notice is saved.
		return getBoolean(context, "new_notice", false);
	}

	public static void saveNewNotice(Context context, boolean have) {
		putBoolean(context, "new_notice", have);
	}

	/** The notices, a JSON array. */
	public static String getNotice(Context context) {
		// The default is "[]", so a parser gets an empty array rather than an empty string.
		return getString(context, "notice", "[]");
	}

	public static void saveNotice(Context context, String notices) {
		putString(context, "notice", notices);
	}

	/** Texts by SIP end code, JSON {"c<code>": text}. */
	public static String getDialMsg(Context context) {
		// Unlike the notices, this defaults to an empty string rather than empty JSON.
		return getString(context, "dial_msg", "");
	}

	public static void saveDialMsg(Context context, String msg) {
		putString(context, "dial_msg", msg);
	}

	/** Ads by page code, JSON {"001": [{ad_type, url, img}]}. */
	public static String getADS(Context context) {
		// Also defaults to an empty string rather than an empty object.
		return getString(context, "ads", "");
	}

	public static void saveADS(Context context, String ads) {
		putString(context, "ads", ads);
	}

	/** The discovery entries, a JSON array. */
	public static String getDiscovery(Context context) {
		return getString(context, "discovery", "");
	}

	public static String getGoods(Context context) {
		return getString(context, "goods", "");
	}

	public static void saveGoods(Context context, String goods) {
		putString(context, "goods", goods);
	}

	public static String getFlowGoods(Context context) {
		return getString(context, "flow_goods", "");
	}

	public static void saveFlowGoods(Context context, String goods) {
		putString(context, "flow_goods", goods);
	}

	public static String getExplainUrl(Context context) {
		return getString(context, "explain_url", "");
	}

	public static void saveExplainUrl(Context context, String url) {
		putString(context, "explain_url", url);
	}

	public static String getWapUrl(Context context) {
		return getString(context, "wap_url", "");
	}

	public static void saveWapUrl(Context context, String url) {
		putString(context, "wap_url", url);
	}

	public static String getServicePhone(Context context) {
		return getString(context, "service_phone", "");
	}

	public static void saveServicePhone(Context context, String phone) {
		putString(context, "service_phone", phone);
	}

	public static String getQQ(Context context) {
		return getString(context, "qq", "");
	}

	public static void saveQQ(Context context, String qq) {
		putString(context, "qq", qq);
	}

	public static String getCompanyName(Context context) {
		return getString(context, "company_name", "");
	}

	public static void saveCompanyName(Context context, String name) {
		putString(context, "company_name", name);
	}

	public static String getCopyright(Context context) {
		return getString(context, "copyright", "");
	}

	public static void saveCopyright(Context context, String copyright) {
		putString(context, "copyright", copyright);
	}

	public static String getConfEtag(Context context) {
		// An empty string means no etag has been saved.
		return getString(context, "conf_etag", "");
	}

	public static void saveConfEtag(Context context, String etag) {
		putString(context, "conf_etag", etag);
	}

	public static void saveTitleMsg(Context context, String msg) {
		putString(context, "title_msg", msg);
	}

	public static void setDialTest(Context context, String url, String interval, String timeout) {
		// The three values are written in one edit, so they are stored together; they are kept as
		// the strings given, with no parsing.
		sp(context).edit().putString("dial_test_url", url)
				.putString("dial_test_interval", interval)
				.putString("dial_test_timeout", timeout).apply();
	}

	/** Time of the latest service message read, as the server gave it. */
	public static String getSMGLastTime(Context context) {
		return getString(context, "smg_last_time", "");
	}

	/** When the crash logs were last reported, ms. */
	public static long getReportTime(Context context) {
		// 0 when no report has ever been made, so any time comparison treats the last report as
		// long ago.
		return sp(context).getLong("report_time", 0);
	}

	public static void saveReportTime(Context context, long time) {
		sp(context).edit().putLong("report_time", time).apply();
	}
}
