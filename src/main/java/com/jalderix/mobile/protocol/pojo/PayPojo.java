package com.jalderix.mobile.protocol.pojo;

/**
 * pay_res is shown on success; the other fields are an Alipay order.
 */
public class PayPojo extends BasePojo{
	public String pay_res;
	public String orderid;
	public String acctId;
	public String sellerId;
	public String privateKey;
	public String notify_url;
}
