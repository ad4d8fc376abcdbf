package com.jalderix.mobile.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.quabevia.framework.app.AppConfigure;

public class PhoneUtil {

	private static final String MOBILE = "1[3-9]\\d{9}";
	// 0, an area code of 2-3 digits, 7-8 digits
	private static final String LANDLINE = "0[1-9]\\d{1,2}\\d{7,8}";

	/** The number as 11 digits when it is a mainland mobile, else null. */
	public static String isMobile(String phone) {
		String n = filterNumber(phone);
		return n != null && n.matches(MOBILE) ? n : null;
	}

	public static boolean isMobilePhone(String phone) {
		return phone != null && phone.matches(MOBILE);
	}

	/** A landline number with its area code. */
	public static boolean isLocalPhone(String phone) {
		return phone != null && phone.matches(LANDLINE);
	}

	/** Digits grouped 3-4-4-… with spaces, e.g. "138 1234 5678"; "" for null. */
	public static String phoneSubsection(String phone) {
		if (phone == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < phone.length(); i++) {
			if (i >= 3 && (i - 3) % 4 == 0) {
				sb.append(' ');
			}
			sb.append(phone.charAt(i));
		}
		return sb.toString();
	}

	/** Without spaces, dashes, brackets and the +86/0086/86 country prefix; null for null. */
	public static String filterNumber(String phone) {
		if (phone == null) {
			return null;
		}
		String n = phone.replaceAll("[\\s\\-()（）]", "");
		if (n.startsWith("+86")) {
			n = n.substring(3);
		} else if (n.startsWith("0086")) {
			n = n.substring(4);
		} else if (n.length() == 13 && n.startsWith("861")) {
			n = n.substring(2);
		}
		return n;
	}

	/** The SIM's line number without +86; null or "" when unknown. */
	public static String getDevicePhone() {
		try {
			TelephonyManager tm = (TelephonyManager) AppConfigure.getAppContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm.getLine1Number();
			return number != null && number.startsWith("+86") ? number.substring(3) : number;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** "cmcc", "cu" or "ct" by the first 3 digits; "" when unknown. */
	public static String checkISP(String first3) {
		if (first3 == null) {
			return "";
		}
		switch (first3) {
		case "134": case "135": case "136": case "137": case "138": case "139":
		case "147": case "150": case "151": case "152": case "157": case "158":
		case "159": case "172": case "178": case "182": case "183": case "184":
		case "187": case "188": case "195": case "198":
			return "cmcc";
		case "130": case "131": case "132": case "145": case "155": case "156":
		case "166": case "171": case "175": case "176": case "185": case "186":
		case "196":
			return "cu";
		case "133": case "149": case "153": case "173": case "177": case "180":
		case "181": case "189": case "190": case "191": case "193": case "199":
			return "ct";
		default:
			return "";
		}
	}
}
