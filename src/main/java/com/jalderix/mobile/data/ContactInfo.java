/*
 * Holds one contact together with the state that search writes back into it.
 */
package com.jalderix.mobile.data;

import com.pinyinsearch.model.PinyinUnit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A contact with its numbers, its pinyin (for T9 and keyword search) and the last search match.
 */
public class ContactInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum SearchType {
		SearchByNull, SearchByName, SearchByPhoneNumber
	}

	public String id;
	public String displayName;
	public int photoId;
	/** Filled in place by PinyinUtil; not serialised (PinyinUnit is not Serializable). */
	public transient List<PinyinUnit> pinyinUnits = new ArrayList<PinyinUnit>();
	/** Index letter; '#' for others. */
	public char alpha;
	/**
	 * Unlike pinyinUnits above, this list survives serialisation; after deserialisation
	 * pinyinUnits is null, since field initialisers are not run again.
	 */
	public List<String> phones = new ArrayList<String>();
	public String displayPhone;
	/**
	 * Starts as SearchByNull until a search records whether the name or the number matched.
	 */
	public SearchType searchType = SearchType.SearchByNull;
	/** The matched part of the name or number. */
	public String searchKey;
}
