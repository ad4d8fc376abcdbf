/*
 * Plain public response fields over BasePojo; the six reg_ and pay_ counters are ints, while money
 * amounts are strings.
 */
package com.jalderix.mobile.protocol.pojo;

public class RcmdUserPojo extends BasePojo{
public String father_uid;
public String father_nickname;
public String invite_url;
public String allmoney;
public String account_order;
public String qr_code;
public String invite_msg;
public String help_desc;
public String money;//余额

public int reg_one;
public int reg_two;
public int reg_three;
public int pay_one;
public int pay_two;
public int pay_three;
public String stat_detail;

public String cash_order;
public String cash_money;
/**
 * These four start as empty strings, so they are non-null unless null is assigned.
 */
public String nickname = "";
public String wechat = "";
public String tips = "";
public String head = "";
}
