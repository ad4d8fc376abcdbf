/*
 * A serialisable meeting record; date is a boxed Long, so an unset date stays null.
 */
package com.jalderix.mobile.data;

import java.io.Serializable;

/**
 * A meeting record.
 */
public class Confrence implements Serializable {

	private static final long serialVersionUID = 1L;

	public long id;
	/** Milliseconds. */
	public Long date;
	/** The numbers, comma-separated. */
	public String phones;
}
