/*
 * Builds a quoted key=value order string from a PayPojo and caller-supplied text, signs it with
 * the pojo's RSA private key, and hands it to the Alipay SDK's PayTask on a new thread. Both pay
 * and check run PayTask off the calling thread and post the outcome back through the caller's
 * Handler as Message.obj. For pay, result first reduces the SDK's raw result string to one of
 * three localized messages before it is posted.
 */
package com.quabevia.pay.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.jalderix.mobile.protocol.pojo.PayPojo;
import com.jalderix.yic.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AlipayEngine {
	private AlipayEngine() {
	}
	
	/**
	 * 支付宝支付
	 * @param subject 商品的标题/交易标题/订单标题/订单关键字等。
	 * @param body 对一笔交易的具体描述信息。如果是多种商品，请将商品描述字符串累加传给body。
	 * @param price 商品的单价。 如money=12.34
	 * @param notify_url 服务端异步通知
	 * @param handler 交易结果处理事件
	 */
	public static void pay(final Activity context ,PayPojo pojo ,String subject ,String body ,String price ,String notify_url  ,final Handler handler) {
		String orderInfo = getOrderInfo(pojo ,subject ,body ,price , notify_url);
		// The signature covers exactly the orderInfo text. The sign and sign_type pairs are
		// appended after signing, so they are not part of the signed content.
		String sign = sign(pojo.privateKey, orderInfo);
		try {
			// URL-encoding keeps any reserved characters in the signature intact inside the
			// &-separated payInfo. If UTF-8 encoding threw, the unencoded signature would be used.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The result has the shape
		// partner="..."&...&return_url="m.alipay.com"&sign="..."&sign_type="RSA".
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(context);
				// This runs on payThread. The Handler decides which thread finally receives
				// message.obj, a String produced by result.
				String result = result(context ,alipay.pay(payInfo));
				Message message = handler.obtainMessage();
				message.obj = result;
				handler.sendMessage(message);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	/**
	 * Each value is inserted as given between double quotes, in a fixed order; price is amount
	 * text such as 12.34.
	 */
	private static String getOrderInfo(PayPojo pojo ,String subject ,String body ,String price ,String notify_url) {
		//组建支付参数
		String orderInfo = "partner=\"" + pojo.acctId+"\"";
		orderInfo += "&seller_id=\"" + pojo.sellerId + "\"";
		orderInfo += "&out_trade_no=\"" + pojo.orderid + "\"";
		orderInfo += "&subject=\"" + subject + "\"";
		orderInfo += "&body=\"" + body + "\"";
		orderInfo += "&total_fee=\"" + price + "\"";
		orderInfo += "&notify_url=\"" + notify_url + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		// 30分钟过期
		orderInfo += "&it_b_pay=\"30m\"";
		orderInfo += "&return_url=\"m.alipay.com\"";
		return orderInfo;
	}
	
	public static String sign(String rsa_private ,String content) {
		return SignUtils.sign(content, rsa_private);
	}
	
	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}
	
	
	/**
	 * 检测支付宝账户。
	 * @param handler 检测结果返回事件
	 */
	public void check(final Activity context ,final Handler handler) {
		Runnable checkRunnable = new Runnable() {
			@Override
			public void run(){
				PayTask payTask = new PayTask(context);
				// 调用查询接口，获取查询结果
				boolean isExist = payTask.checkAccountIfExist();
				Message msg = handler.obtainMessage();
				// Here obj is a Boolean, while pay posts a String, so the receiving Handler must
				// know which call posted the message.
				msg.obj = isExist;
				handler.sendMessage(msg);
			}
		};
		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();
	}
	/**
	 * 获取SDK版本号
	 */
	public String getSDKVersion(Activity context) {
		PayTask payTask = new PayTask(context);
		String version = payTask.getVersion();
		return version;
	}
	
	/**
	 * TextUtils.equals compares without throwing on null, so a missing status falls through to
	 * pay_fail.
	 */
	private static String result(Context context ,String result) {
		PayResult payResult = new PayResult(result);
		// 获取状态信息
		String resultStatus = payResult.getResultStatus();
		// 判断resultStatus 为9000则代表支付成功
		if (TextUtils.equals(resultStatus, "9000")) {
			return context.getString(R.string.pay_success);
		} else {
			// “8000”代表支付结果还在等待确认
			if (TextUtils.equals(resultStatus, "8000")) {
				return context.getString(R.string.pay_sure);
			} else {
				// 其他值判断为支付失败
				return context.getString(R.string.pay_fail);
			}
		}
	}
	
}
