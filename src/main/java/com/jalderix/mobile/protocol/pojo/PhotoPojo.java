package com.jalderix.mobile.protocol.pojo;

/**
 * pic is the URL of the new head image.
 */
public class PhotoPojo extends BasePojo{
	public String pic;
}
