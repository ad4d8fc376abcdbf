// Stand-in for PinyinSearchLibrary (com.pinyinsearch, outside SDK, not shipped here), written fresh on pinyin4j.
package com.pinyinsearch.util;

import com.pinyinsearch.model.PinyinBaseUnit;
import com.pinyinsearch.model.PinyinUnit;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PinyinUtil {
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** Appends the units of name (lower-cased) to out: one per Chinese character, one per run of other characters. */
	public static void chineseStringToPinyinUnit(String name, List<PinyinUnit> out) {
		if (name == null || out == null) {
			return;
		}
		StringBuilder run = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			// Char by char, so positions stay those of the name.
			char c = Character.toLowerCase(name.charAt(i));
			Set<String> readings = readings(c);
			if (readings.isEmpty()) {
				run.append(c);
				continue;
			}
			addRun(run, i, out);
			PinyinUnit unit = new PinyinUnit(true, i);
			for (String py : readings) {
				unit.getBaseUnits().add(new PinyinBaseUnit(String.valueOf(c), py, toT9(py)));
			}
			out.add(unit);
		}
		addRun(run, name.length(), out);
	}

	/** The first letter of the first unit's first reading, or null when there is no unit. */
	public static String getFirstLetter(List<PinyinUnit> units) {
		if (units == null || units.isEmpty()) {
			return null;
		}
		return units.get(0).getBaseUnits().get(0).getPinyin().substring(0, 1);
	}

	/** "pinyin char " per Chinese character and "run " per other run; "" for no units. */
	public static String getSortKey(List<PinyinUnit> units) {
		StringBuilder key = new StringBuilder();
		if (units != null) {
			for (PinyinUnit unit : units) {
				PinyinBaseUnit base = unit.getBaseUnits().get(0);
				if (unit.isPinyin()) {
					key.append(base.getPinyin()).append(' ');
				}
				key.append(base.getOriginalString()).append(' ');
			}
		}
		return key.toString();
	}

	/** Letters to their phone-pad digits; other characters stay as they are. */
	static String toT9(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int k = "abcdefghijklmnopqrstuvwxyz".indexOf(c);
			sb.append(k < 0 ? c : "22233344455566677778889999".charAt(k));
		}
		return sb.toString();
	}

	private static Set<String> readings(char c) {
		Set<String> set = new LinkedHashSet<>();
		try {
			String[] arr = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			if (arr != null) {
				for (String s : arr) {
					if (s != null && !s.isEmpty()) {
						set.add(s);
					}
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			throw new IllegalStateException(e);
		}
		return set;
	}

	// A pending run of non-Chinese characters ending before end becomes one unit.
	private static void addRun(StringBuilder run, int end, List<PinyinUnit> out) {
		if (run.length() == 0) {
			return;
		}
		String s = run.toString();
		PinyinUnit unit = new PinyinUnit(false, end - s.length());
		unit.getBaseUnits().add(new PinyinBaseUnit(s, s, toT9(s)));
		out.add(unit);
		run.setLength(0);
	}
}
