/*
 * Response holding one numeric uid, unlike MoneyPojo's string uid.
 */
package com.jalderix.mobile.protocol.pojo;

public class RegUidPojo extends BasePojo{
	public int uid;
}
