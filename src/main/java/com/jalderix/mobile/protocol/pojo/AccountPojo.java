package com.jalderix.mobile.protocol.pojo;

import java.util.List;

/**
 * The user's bank accounts; a bank_name of "支付宝" is an Alipay account.
 */
public class AccountPojo extends BasePojo{
	public List<Accounts> banks;
	public static class Accounts{
		public String id;
		public String bank_name;
		public String bank_account;
		public String user_name;
		public String tips;
	}
}
