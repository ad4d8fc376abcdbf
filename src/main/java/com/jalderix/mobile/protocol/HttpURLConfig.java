/*
 * Names the path segments that HttpURLManager.getURLPath appends to the current base URL, one per
 * server action; each protocol class picks one in its getURL. Constant names do not always match
 * their values, so look up uses by constant rather than by path text.
 */
package com.jalderix.mobile.protocol;

public class HttpURLConfig {
	
	public static final String PATH_RESET_CODE = "reset_code";
	public static final String PATH_RESET_SUBMIT = "reset_submit";
	public static final String PATH_REG_CODE = "reg_code";
	public static final String PATH_REG_SUBMIT = "reg_submit";
	public static final String PATH_REG_UID = "reg_uid";
	/**
	 * Used by LoginProtocol, whose constant name differs from the segment "user_login".
	 */
	public static final String PATH_USER_LOGIN = "user_login";
	public static final String PATH_UPDATE = "update";
	public static final String PATH_DIAL = "dial";
	public static final String PATH_MONEY = "money";
	/**
	 * Used by ConvertCodeProtocol; PATH_CASH_SUBMIT is used by ConvertSubmitProtocol, so the
	 * cash-out flow posts to these two pay-prefixed paths.
	 */
	public static final String PATH_CASH_CODE = "pay_cash_code";
	public static final String PATH_CASH_SUBMIT = "pay_cash_submit";
	public static final String PATH_CARD_PAY = "card_pay";
	public static final String PATH_YX_PAY = "yx_pay";
	public static final String PATH_FLOW_PAY = "flow_pay";
	public static final String PATH_USER_ACCOUNT = "list_user_bank";
	public static final String PATH_GET_USER = "get_user_stat";
	public static final String PATH_ADD_USER_BANK = "add_user_bank";
	public static final String PATH_UPDATE_USER_BANK = "update_user_bank";
	public static final String PATH_DEL_USER_BANK = "del_user_bank";
	public static final String PATH_HANGUP = "hangup";
	public static final String PATH_BUG_REPORT = "bug_report";
	/**
	 * Used by NickNameProtocol, which sends both a nickname and a wechat value to this path.
	 */
	public static final String PATH_NICKNAME_SET = "set_nickname";
	public static final String PATH_HEAD_SET = "set_head";
	public static final String PATH_MSG = "msg";
	public static final String PATH_CONF = "conf";
	public static final String PATH_FIND = "find";
	public static final String PATH_CHANGE_PWD = "change_pwd";
	public static final String PATH_QUERY_USER = "query_user";
	public static final String PATH_CHANGE_BIND = "change_bind";
	public static final String PATH_BIND_SUBMIT = "bind_submit";
	public static final String PATH_CONFERENCE = "conference";
	public static final String PATH_SERVICE_MSG = "service_msg";
	public static final String PATH_ADS_CONF = "ads_conf";
}
