/*
 * Persists the signed-in account in the private "user_conf" preferences file. saveAccount writes
 * uid, phone and password together, hasAccount checks the two that SIP registration needs, and a
 * separate flag records whether a login succeeded. Getters return "" when nothing was saved.
 */
package com.jalderix.mobile.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The user's account: uid, phone and password (plain; the protocols send its MD5).
 */
public class UserConfApp {

	private static final String PREFS = "user_conf";
	private static final String UID = "uid";
	private static final String PHONE = "phone";
	private static final String PWD = "pwd";
	private static final String VALID = "account_valid";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static String getUid(Context context) {
		return sp(context).getString(UID, "");
	}

	public static String getPhone(Context context) {
		return sp(context).getString(PHONE, "");
	}

	public static String getPwd(Context context) {
		return sp(context).getString(PWD, "");
	}

	public static void saveAccount(Context context, String uid, String phone, String pwd) {
		// One editor holds all three puts, so a single apply commits them together and readers
		// never see a half-saved account.
		sp(context).edit().putString(UID, uid).putString(PHONE, phone)
				.putString(PWD, pwd).apply();
	}

	/** A uid and a password are stored. */
	public static boolean hasAccount(Context context) {
		// The phone is not checked; an account with an empty phone still counts.
		return !TextUtils.isEmpty(getUid(context)) && !TextUtils.isEmpty(getPwd(context));
	}

	/** True once a login succeeded with the stored account. */
	public static boolean getAccountValid(Context context) {
		return sp(context).getBoolean(VALID, false);
	}

	public static void setAccountValid(Context context, boolean valid) {
		sp(context).edit().putBoolean(VALID, valid).apply();
	}
}
