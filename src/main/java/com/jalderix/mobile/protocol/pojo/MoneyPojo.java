/*
 * Balance response fields; left_day is an int, the rest strings.
 */
package com.jalderix.mobile.protocol.pojo;

public class MoneyPojo extends BasePojo{
	public String uid;
	public String calltime;
	public String balance;
	public int left_day;
	public String exp_time;
	public String valid_date;
}
