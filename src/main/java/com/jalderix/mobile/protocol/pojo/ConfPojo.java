/*
 * Holds a configuration response as plain public fields: a Data block of contact and SIP settings,
 * an etag string, two product lists and two entries typed as DialTest. It extends BasePojo and has
 * no behavior of its own; other code sets and reads every member directly.
 */
package com.jalderix.mobile.protocol.pojo;

import java.util.ArrayList;

public class ConfPojo extends BasePojo{
	
	public Data data;
	public String etag;
	public ArrayList<Goods> goods;
	public ArrayList<FlowGoods> flow_goods;
	public static class Goods{
		public String des;
		public String name;
		public long price;
		public long goodsid;
	}
	public static class FlowGoods{
		public String des;
		public String name;
		/**
		 * Unlike Goods, price here is a double and goodsid is a string.
		 */
		public double price;
		public String goodsid;
		public String paytype;
		public String isp;
	}
	public static class Data{
		public String msg;
		public String copyright;
		public String cs_phone;
		public String cs_qq;
		public String direct_dial;
		public String explain_url;
		public String hide_prefix;
		public String sip_lib;
		public String company;
		public String show_prefix;
		public String wap;
		public int sip_exiire;
		public String wifitoggle;
		public String p2p_prefix;
		
		public int sip_port;
		public String sip_realm;
		public String sip_protocol;
		public String sip_proxy;
		public String sip_proxy_bk;
	}
	public DialTest dial_msg;
	public static class DialTest{
		public String url;
		public String interval;
		public String timeout;
	}
	
	public DialTest dial_test;
}
