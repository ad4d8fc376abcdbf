/*
 * Picks a payment method for a product passed in the intent. The "paytype" extra lists method ids
 * separated by commas, and each id that wayName knows becomes a clickable row tagged with that id.
 * Card methods open RechargeCardActivity with the product, account and amount. The Alipay method
 * asks the server for an order through CardPayProtocol and hands it to AlipayEngine, whose result
 * text arrives through payHandler as a toast.
 */
package com.jalderix.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.pay.alipay.AlipayEngine;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.data.TipInfo;
import com.jalderix.mobile.protocol.CardPayProtocol;
import com.jalderix.mobile.protocol.pojo.PayPojo;
import com.jalderix.mobile.util.Constant;
import com.jalderix.mobile.util.SystemUtil;
import com.jalderix.mobile.view.TipView;
import com.jalderix.yic.R;

import java.util.Locale;

/**
 * 支付方式选择：列出商品 paytype（逗号分隔的方式id）中本应用支持的方式。
 * 卡类进入RechargeCardActivity，支付宝向服务器取订单后调起AlipayEngine。
 */
public class RechargeWayActivity extends BaseActivity {

	private String goodsid, detail, account, price;
	private double money;
	private boolean isFlow;

	/** 支付宝结果：msg.obj 为结果文字 */
	private Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created with the activity on the main thread, so result messages sent
			// to it are shown from that thread.
			showToast((String) msg.obj);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_way);
		setTitle(R.string.way_title, R.drawable.ic_back, 0, this);
		Intent it = getIntent();
		goodsid = it.getStringExtra("goodsid");
		money = it.getDoubleExtra("money", 0);
		detail = it.getStringExtra("detail");
		account = it.getStringExtra("account");
		isFlow = it.getBooleanExtra("isflow", false);
		// Formatting with two decimals and Locale.US keeps a dot as the decimal mark whatever the
		// device locale, so money 5 becomes "5.00". This string is both displayed and passed to
		// AlipayEngine as the price.
		price = String.format(Locale.US, "%.2f", money);
		((TextView) findViewById(R.id.tv_way_detail)).setText(getString(R.string.way_detail, detail, price));

		LinearLayout wayLayout = (LinearLayout) findViewById(R.id.llyt_way);
		String paytype = it.getStringExtra("paytype");
		// A missing "paytype" is treated as empty, which gives one empty id that wayName rejects,
		// so no rows appear. Ids are trimmed, so a space after a comma does not break matching.
		for (String way : (paytype == null ? "" : paytype).split(",")) {
			way = way.trim();
			int name = wayName(way);
			// 微信、银联等没有SDK的方式不列出
			if (name == 0) {
				continue;
			}
			TextView item = (TextView) getLayoutInflater().inflate(R.layout.item_recharge_way, wayLayout, false);
			item.setText(name);
			item.setCompoundDrawablesWithIntrinsicBounds(Constant.ALIX.equals(way) ? R.drawable.ic_alipay1
					: R.drawable.ic_recharge, 0, 0, 0);
			item.setTag(way);
			item.setOnClickListener(this);
			wayLayout.addView(item);
		}
		// 充值引导的最后一步，"知道了"结束引导
		if (OtherConfApp.getGuide(this) == 0) {
			// Shown only while the guide value is 0; the tip points at the list of methods.
			TipView tipView = (TipView) findViewById(R.id.tip_recharge4);
			tipView.init(new TipInfo(wayLayout, TipView.Page.RECHARGE_4, getString(R.string.way_tip),
					getString(R.string.know_text)));
		}
	}

	/** 方式的名称，不支持的方式为0 */
	private static int wayName(String way) {
		if (Constant.CARD_DEYX.equals(way)) {
			return R.string.card_deyx;
		} else if (Constant.CMCC.equals(way)) {
			return R.string.card_cmcc;
		} else if (Constant.UNICOM.equals(way)) {
			return R.string.card_unicom;
		} else if (Constant.ALIX.equals(way)) {
			return R.string.way_alipay;
		}
		return 0;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_title_left) {
			finish();
			return;
		}
		String way = (String) v.getTag();
		if (Constant.ALIX.equals(way)) {
			payAlipay();
			return;
		}
		Intent it = new Intent(this, RechargeCardActivity.class);
		it.putExtra("cardType", way);
		// Passes the name's string resource id, not the text.
		it.putExtra("cardname", wayName(way));
		it.putExtra("account", account);
		it.putExtra("goodsid", goodsid);
		it.putExtra("money", money);
		it.putExtra("isflow", isFlow);
		gotoActivity(it);
	}

	/** 向服务器取支付宝订单，再调起支付 */
	private void payAlipay() {
		loadingDialog = SystemUtil.createLoadingDialog(this, getString(R.string.paying));
		loadingDialog.show();
		new CardPayProtocol(UserConfApp.getUid(this), UserConfApp.getPwd(this), Constant.ALIX, goodsid, "", "", account,
				isFlow, new IProviderCallback<PayPojo>() {

			@Override
			public void onSuccess(PayPojo obj) {
				dismissLoading();
				if (obj == null) {
					showToast(R.string.pay_err);
				} else if (obj.code == 0) {
					// On code 0 the returned order goes straight to AlipayEngine, with detail
					// passed twice, the formatted price and the server's notify_url.
					AlipayEngine.pay(RechargeWayActivity.this, obj, detail, detail, price, obj.notify_url, payHandler);
				} else {
					showToast(obj.msg);
				}
			}

			@Override
			public void onFailed(int code, String msg, Object obj) {
				dismissLoading();
				showToast(code == -6 ? R.string.net_error : R.string.net_request_err);
			}

			@Override
			public void onCancel() {
				dismissLoading();
			}
		}).send();
	}

}
