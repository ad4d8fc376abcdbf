// Stand-in for PinyinSearchLibrary (com.pinyinsearch, outside SDK, not shipped here), written fresh on pinyin4j.
package com.pinyinsearch.util;

import com.pinyinsearch.model.PinyinBaseUnit;
import com.pinyinsearch.model.PinyinUnit;

import java.util.List;

/**
 * The walk shared by the T9 and Qwerty matchers. search is matched across consecutive units: a
 * Chinese unit takes the initial or the whole key of one reading, the last one may take a prefix
 * of a key; a run of other characters takes a prefix of its key or all of it, and the first unit
 * matched may be entered anywhere inside a run. The matched characters of baseData go to keyword.
 */
abstract class PinyinMatcher {
	abstract String key(PinyinBaseUnit unit);

	boolean match(List<PinyinUnit> units, String baseData, String search, StringBuffer keyword) {
		if (units == null || baseData == null || search == null || search.isEmpty()) {
			return false;
		}
		for (int u = 0; u < units.size(); u++) {
			PinyinUnit unit = units.get(u);
			int starts = unit.isPinyin() ? 1 : key(unit.getBaseUnits().get(0)).length();
			for (int from = 0; from < starts; from++) {
				keyword.setLength(0);
				if (walk(units, u, from, baseData, search, 0, keyword)) {
					return true;
				}
			}
		}
		keyword.setLength(0);
		return false;
	}

	private boolean walk(List<PinyinUnit> units, int u, int from, String baseData, String search, int pos, StringBuffer keyword) {
		if (u >= units.size()) {
			return false;
		}
		PinyinUnit unit = units.get(u);
		String rest = search.substring(pos);
		int mark = keyword.length();
		int start = unit.getStartPosition();
		if (!unit.isPinyin()) {
			String key = key(unit.getBaseUnits().get(0)).substring(from);
			if (key.startsWith(rest)) {
				keyword.append(baseData, start + from, start + from + rest.length());
				return true;
			}
			if (rest.startsWith(key)) {
				keyword.append(baseData, start + from, start + from + key.length());
				if (walk(units, u + 1, 0, baseData, search, pos + key.length(), keyword)) {
					return true;
				}
				keyword.setLength(mark);
			}
			return false;
		}
		char c = baseData.charAt(start);
		for (PinyinBaseUnit base : unit.getBaseUnits()) {
			if (key(base).startsWith(rest)) {
				keyword.append(c);
				return true;
			}
		}
		for (PinyinBaseUnit base : unit.getBaseUnits()) {
			String key = key(base);
			keyword.append(c);
			if (rest.startsWith(key) && walk(units, u + 1, 0, baseData, search, pos + key.length(), keyword)) {
				return true;
			}
			if (key.length() > 1 && rest.charAt(0) == key.charAt(0)
					&& walk(units, u + 1, 0, baseData, search, pos + 1, keyword)) {
				return true;
			}
			keyword.setLength(mark);
		}
		return false;
	}
}
