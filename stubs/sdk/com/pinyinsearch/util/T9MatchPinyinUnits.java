// Stand-in for PinyinSearchLibrary (com.pinyinsearch, outside SDK, not shipped here), written fresh on pinyin4j.
package com.pinyinsearch.util;

import com.pinyinsearch.model.PinyinBaseUnit;
import com.pinyinsearch.model.PinyinUnit;

import java.util.List;

public class T9MatchPinyinUnits {
	private static final PinyinMatcher MATCHER = new PinyinMatcher() {
		@Override
		String key(PinyinBaseUnit unit) {
			return unit.getNumber();
		}
	};

	/** Matches pad digits against the initials or full pinyin (as digits) of the name. */
	public static boolean matchPinyinUnits(List<PinyinUnit> units, String baseData, String search, StringBuffer keyword) {
		return MATCHER.match(units, baseData, search, keyword);
	}
}
