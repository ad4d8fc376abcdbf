package com.jalderix.mobile.util;

public class PinYinUtil {

	/** The upper-case index letter A-Z of a first letter, or '#' (Constant.CH_JIN) for anything else. */
	public static char getAlpha(String firstLetter) {
		if (firstLetter == null || firstLetter.length() == 0) {
			return Constant.CH_JIN;
		}
		char c = Character.toUpperCase(firstLetter.charAt(0));
		return c >= 'A' && c <= 'Z' ? c : Constant.CH_JIN;
	}
}
