package com.jalderix.mobile.protocol.pojo;

/**
 * Every reply carries code (0 = OK) and msg (shown to the user).
 */
public class BasePojo {
	public int code;
	public String msg;
}
