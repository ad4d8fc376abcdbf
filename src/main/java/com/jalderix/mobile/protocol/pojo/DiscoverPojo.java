package com.jalderix.mobile.protocol.pojo;

/**
 * One discovery entry; iconId is set only for the built-in entries, server ones carry an icon URL.
 */
public class DiscoverPojo {
	public int iconId;
	public String name;
	public String icon;
	public String url;
	public String type;
	public String title_bar;
}
