package com.jalderix.mobile.protocol.pojo;

/**
 * callid names the callback call for a later hangup.
 */
public class DialPojo extends BasePojo{
	public String callid;
}
