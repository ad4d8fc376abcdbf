package com.jalderix.mobile.protocol.pojo;

/**
 * Built from a deep link's query string, so every value is a string.
 */
public class SkipPojo {
	public String classname;
	public String video;
}
