package com.jalderix.mobile.protocol.pojo;

/**
 * One dial-pad banner ad; top_flag holds the ad_type ("inner" opens the in-app browser), icon the image URL.
 */
public class BusinessPojo {
	public String top_flag;
	public String url;
	public String icon;
}
