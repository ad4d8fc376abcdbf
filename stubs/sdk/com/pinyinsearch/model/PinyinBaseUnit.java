// Stand-in for PinyinSearchLibrary (com.pinyinsearch, outside SDK, not shipped here), written fresh on pinyin4j.
package com.pinyinsearch.model;

/** One reading of a unit: the original text, its lower-case pinyin and its T9 digits. */
public class PinyinBaseUnit {
	private final String originalString;
	private final String pinyin;
	private final String number;

	public PinyinBaseUnit(String originalString, String pinyin, String number) {
		this.originalString = originalString;
		this.pinyin = pinyin;
		this.number = number;
	}

	public String getOriginalString() {
		return originalString;
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getNumber() {
		return number;
	}
}
