package com.jalderix.mobile.protocol.pojo;

/**
 * An update exists only when down_url is longer than 10 characters.
 */
public class UpdatePojo extends BasePojo{
	public Data data;
	public static class Data{
		public String version;
		public String tips;
		public String down_url;
		public String forced_flag;
	}
}
