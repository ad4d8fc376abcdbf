/*
 * Login response: the BasePojo fields plus one vcode string.
 */
package com.jalderix.mobile.protocol.pojo;

public class LoginPojo extends BasePojo{
	public String vcode;
}
