/*
 * Response with a lasttime string and a list of entries carrying only type.
 */
package com.jalderix.mobile.protocol.pojo;

import java.util.ArrayList;

public class ServiceMsgPojo extends BasePojo{ 
	public String lasttime;
	public ArrayList<Data> service_msg;
	public static class Data{
		public String type;
	}
}
