// Stand-in for PinyinSearchLibrary (com.pinyinsearch, outside SDK, not shipped here), written fresh on pinyin4j.
package com.pinyinsearch.util;

import com.pinyinsearch.model.PinyinBaseUnit;
import com.pinyinsearch.model.PinyinUnit;

import java.util.List;

public class QwertyMatchPinyinUnits {
	private static final PinyinMatcher MATCHER = new PinyinMatcher() {
		@Override
		String key(PinyinBaseUnit unit) {
			return unit.getPinyin();
		}
	};

	/** Matches typed text as a part of the name, else against its initials or full pinyin. */
	public static boolean matchPinyinUnits(List<PinyinUnit> units, String baseData, String search, StringBuffer keyword) {
		keyword.setLength(0);
		if (baseData == null || search == null || search.isEmpty()) {
			return false;
		}
		for (int i = 0; i + search.length() <= baseData.length(); i++) {
			if (baseData.regionMatches(true, i, search, 0, search.length())) {
				keyword.append(baseData, i, i + search.length());
				return true;
			}
		}
		StringBuilder lower = new StringBuilder(search.length());
		for (int i = 0; i < search.length(); i++) {
			lower.append(Character.toLowerCase(search.charAt(i)));
		}
		return MATCHER.match(units, baseData, lower.toString(), keyword);
	}
}
