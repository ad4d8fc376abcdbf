package com.jalderix.mobile.protocol.pojo;

import java.io.Serializable;

/**
 * uid and pwd are RC4-encrypted with the pwd key.
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String uid;
	public String pwd;
}
