/*
 * A bank-account edit screen whose bank name is fixed rather than typed.
 */
package com.jalderix.mobile.activity;

/**
 * 提现支付宝账号的添加和修改；与银行卡共用一个页面，银行名固定为"支付宝"，
 * 提现列表只凭这个名字认出支付宝账号。
 */
public class AlipayInfoEditActivity extends BankInfoEditActivity {

	@Override
	protected String fixedBankName() {
		return "支付宝";
	}
}
