package com.jalderix.mobile.protocol.pojo;

import java.util.ArrayList;

/**
 * The accounts bound to a phone, with uid and pwd RC4-encrypted.
 */
public class FindPojo extends BasePojo{
	public ArrayList<UserInfo> data;
}
