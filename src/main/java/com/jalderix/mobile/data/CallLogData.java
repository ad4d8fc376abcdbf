/*
 * Groups the calls for one number into a call-log row. The row keeps the number in raw, normalised
 * and display forms, along with the contact name. It copies the time and type of the latest call
 * and holds every call as a Record, newest first.
 */
package com.jalderix.mobile.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One row of the call log: the calls to or from one number, latest first.
 */
public class CallLogData implements Serializable {

	/**
	 * Pinned to 1, so serialised copies still match the class while its fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/** One call. */
	public static class Record implements Serializable {

		private static final long serialVersionUID = 1L;

		/** Start, in milliseconds. */
		public long time;
		/** 1 incoming, 2 outgoing, 3 missed. */
		public int type;
		/** Seconds. */
		public long duration;
	}

	private String phone;
	private String filterPhone;
	private String displayPhone;
	private String name;
	private long dateTime;
	private int type;
	/**
	 * Created once and never replaced; getRecords hands out this live list, so callers add records
	 * to it directly.
	 */
	private final List<Record> records = new ArrayList<Record>();

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/** The number normalised as PhoneUtil.filterNumber does. */
	public String getFilterPhone() {
		return filterPhone;
	}

	public void setFilterPhone(String filterPhone) {
		this.filterPhone = filterPhone;
	}

	public String getDisplayPhone() {
		return displayPhone;
	}

	public void setDisplayPhone(String displayPhone) {
		this.displayPhone = displayPhone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Milliseconds of the latest call. */
	public long getDateTime() {
		return dateTime;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	/** Type of the latest call: 1 incoming, 2 outgoing, 3 missed. */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<Record> getRecords() {
		return records;
	}

	public int getRecordCount() {
		// Counts the list as it stands, e.g. 0 for a row whose records were never filled.
		return getRecords().size();
	}
}
