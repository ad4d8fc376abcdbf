// Stand-in for PinyinSearchLibrary (com.pinyinsearch, outside SDK, not shipped here), written fresh on pinyin4j.
package com.pinyinsearch.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One Chinese character (pinyin true, one base unit per reading) or one run of other characters
 * (pinyin false, one base unit), starting at startPosition in the name.
 */
public class PinyinUnit {
	private final boolean pinyin;
	private final int startPosition;
	private final List<PinyinBaseUnit> baseUnits = new ArrayList<>();

	public PinyinUnit(boolean pinyin, int startPosition) {
		this.pinyin = pinyin;
		this.startPosition = startPosition;
	}

	public boolean isPinyin() {
		return pinyin;
	}

	public int getStartPosition() {
		return startPosition;
	}

	public List<PinyinBaseUnit> getBaseUnits() {
		return baseUnits;
	}
}
