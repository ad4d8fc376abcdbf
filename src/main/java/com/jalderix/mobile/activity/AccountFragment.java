/*
 * Shows the account tab: the user id, the balance with its call-time and expiry details, the
 * stored notices with a new mark, entries to the recharge, promotion-info and about screens, and
 * the ad strip. onCreateView builds the view once and reuses it afterwards, so the
 * withdrawal-account and notice requests run only on that first build. onResume then draws the
 * balance from OtherConfApp.moneyPojo, or fetches it when it is absent, and redraws the notices,
 * the new-version mark and the guide. Balance and notices are kept in OtherConfApp, while bankList
 * is a static field that loadBanks fills for other screens.
 */
package com.jalderix.mobile.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.notification.NotificationCenter;
import com.jalderix.mobile.app.ADManager;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.app.UEManager;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.base.BaseFragment;
import com.jalderix.mobile.data.RcmdRefreshEvent;
import com.jalderix.mobile.data.TipInfo;
import com.jalderix.mobile.protocol.AccountProtocol;
import com.jalderix.mobile.protocol.MoneyProtocol;
import com.jalderix.mobile.protocol.MsgProtocol;
import com.jalderix.mobile.protocol.pojo.AccountPojo;
import com.jalderix.mobile.protocol.pojo.MoneyPojo;
import com.jalderix.mobile.protocol.pojo.MsgPojo;
import com.jalderix.mobile.view.AdsViewFliper;
import com.jalderix.mobile.view.TipView;
import com.jalderix.yic.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * 我的账户：余额、公告、充值/推广资料/关于入口、广告位009
 */
public class AccountFragment extends BaseFragment {

	/** 提现账户列表，推广页的兑换和设置共用 */
	public static List<AccountPojo.Accounts> bankList;

	/**
	 * Kept across onCreateView calls, so the inflated layout and its state survive when the
	 * fragment's view is created again.
	 */
	private View rootView;
	private TextView tvBalance, tvDetail, tvNotice, tvNotices;
	private View vBalance, vRecharge, vInfo, vAbout;
	private AdsViewFliper adsview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A reused view may still hang in the container of an earlier onCreateView. It is detached
		// first, because a view can have only one parent and adding it again would throw.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			// Inflated without a parent, so the caller attaches it. The two requests below run
			// only on this first build.
			rootView = inflater.inflate(R.layout.fragment_account, null);
			setTitle(rootView, R.string.acct_title, 0, 0, this);
			((TextView) rootView.findViewById(R.id.tv_acct_uid)).setText(getString(R.string.acct_uid,
					UserConfApp.getUid(getActivity())));
			vBalance = rootView.findViewById(R.id.ll_acct_balance);
			tvBalance = (TextView) rootView.findViewById(R.id.tv_acct_balance);
			tvDetail = (TextView) rootView.findViewById(R.id.tv_acct_detail);
			tvNotice = (TextView) rootView.findViewById(R.id.tv_acct_notice);
			tvNotices = (TextView) rootView.findViewById(R.id.tv_acct_notices);
			vRecharge = rootView.findViewById(R.id.tv_acct_recharge);
			vInfo = rootView.findViewById(R.id.tv_acct_info);
			vAbout = rootView.findViewById(R.id.tv_acct_about);
			// The notice header toggles the list, so the list itself gets no listener. Every click
			// goes to onClick.
			for (View v : new View[] { vBalance, tvNotice, vRecharge, vInfo, vAbout }) {
				v.setOnClickListener(this);
			}
			View adParent = rootView.findViewById(R.id.ad_acct);
			adsview = (AdsViewFliper) adParent.findViewById(R.id.vf_ads);
			adsview.initad(ADManager.PAGE_TAB_ACCOUNT, getActivity(), adParent);
			loadBanks(getActivity());
			queryMsg();
		}
		return rootView;
	}

	/**
	 * 取提现账户列表，成功后发 RcmdRefreshEvent 200
	 */
	static void loadBanks(Context ctx) {
		new AccountProtocol(UserConfApp.getUid(ctx), UserConfApp.getPwd(ctx), new IProviderCallback<AccountPojo>() {
			@Override
			public void onSuccess(AccountPojo pojo) {
				// A null reply or a non-zero code is treated like a failure. bankList keeps its
				// previous value (null until the first success) and no event is sent.
				if (pojo != null && pojo.code == 0) {
					bankList = pojo.banks;
					RcmdRefreshEvent event = new RcmdRefreshEvent();
					event.eventCode = 200;
					NotificationCenter.defaultCenter().publish(event);
				}
			}

			@Override
			public void onFailed(int code, String msg, Object obj) {
			}

			@Override
			public void onCancel() {
			}
		}).send();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The balance is fetched once and then served from OtherConfApp.moneyPojo. Tapping the
		// balance fetches it again.
		if (OtherConfApp.moneyPojo == null) {
			queryMoney();
		} else {
			showMoney();
		}
		((TextView) vAbout).setCompoundDrawablesWithIntrinsicBounds(0, 0,
				OtherConfApp.haveNewVersion() ? R.drawable.ic_new : 0, 0);
		// Reads the stored notices again, so the count and the new mark follow whatever has been
		// saved since the last showing.
		showNotice();
		initGuide();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_acct_balance:
			queryMoney();
			break;
		case R.id.tv_acct_notice:
			// Collapsing only hides the list. Expanding also clears the new state.
			if (tvNotices.getVisibility() == View.VISIBLE) {
				tvNotices.setVisibility(View.GONE);
			} else {
				// 展开即已读
				tvNotices.setVisibility(View.VISIBLE);
				// Clears the stored new-notice flag, so the showNotice call just after draws the
				// header without the mark. The activity's iv_more_new mark then depends on the
				// new-version flag alone.
				OtherConfApp.saveNewNotice(getActivity(), false);
				showNotice();
				getActivity().findViewById(R.id.iv_more_new).setVisibility(
						OtherConfApp.haveNewVersion() ? View.VISIBLE : View.GONE);
			}
			break;
		case R.id.tv_acct_recharge:
			gotoActivity(RechargeActivity.class);
			UEManager.onClickEvent("recharge1");
			break;
		case R.id.tv_acct_info:
			gotoActivity(RcmdInfoActivity.class);
			break;
		case R.id.tv_acct_about:
			gotoActivity(AboutActivity.class);
			break;
		}
	}

	/**
	 * Must run only once moneyPojo is set, which holds for both callers. The balance fills
	 * acct_balance, and call time, expiry time and days left fill acct_detail, which stays hidden
	 * until the first success.
	 */
	private void showMoney() {
		MoneyPojo pojo = OtherConfApp.moneyPojo;
		tvBalance.setText(getString(R.string.acct_balance, pojo.balance));
		tvDetail.setText(getString(R.string.acct_detail, pojo.calltime, pojo.exp_time, pojo.left_day));
		tvDetail.setVisibility(View.VISIBLE);
	}

	private void queryMoney() {
		// The loading text stays until a callback replaces it with either the balance or the
		// failure text.
		tvBalance.setText(R.string.acct_balance_loading);
		new MoneyProtocol(UserConfApp.getUid(getActivity()), UserConfApp.getPwd(getActivity()),
				new IProviderCallback<MoneyPojo>() {
					@Override
					public void onSuccess(MoneyPojo pojo) {
						if (pojo != null && pojo.code == 0) {
							OtherConfApp.moneyPojo = pojo;
							showMoney();
						} else {
							// A non-zero code shows the server's message. A null reply shows the
							// generic request error.
							tvBalance.setText(R.string.acct_balance_fail);
							showToast(pojo == null ? getString(R.string.net_request_err) : pojo.msg);
						}
					}

					@Override
					public void onFailed(int code, String msg, Object obj) {
						tvBalance.setText(R.string.acct_balance_fail);
						// Code -6 gets the network-error text; every other failure code gets the
						// request-error text.
						showToast(code == -6 ? R.string.net_error : R.string.net_request_err);
					}

					@Override
					public void onCancel() {
						tvBalance.setText(R.string.acct_balance_fail);
					}
				}).send();
	}

	/** 拉取公告，MsgProtocol 自己保存并标记新公告 */
	private void queryMsg() {
		new MsgProtocol(UserConfApp.getUid(getActivity()), new IProviderCallback<MsgPojo>() {
			@Override
			public void onSuccess(MsgPojo pojo) {
				// Redraws from whatever is stored. A failed or cancelled request leaves the
				// display as it is.
				showNotice();
			}

			@Override
			public void onFailed(int code, String msg, Object obj) {
			}

			@Override
			public void onCancel() {
			}
		}).send();
	}

	/** 公告项 {title, content} */
	private void showNotice() {
		// Each notice becomes its title, a newline, then its content, with a blank line between
		// notices. For notices A and B: "A-title\nA-content\n\nB-title\nB-content".
		StringBuilder sb = new StringBuilder();
		int count = 0;
		// Bad JSON is caught and logged. If the array itself cannot be parsed, count stays 0 and
		// the text is empty. A bad item stops the loop with count already equal to the array
		// length and the text holding only the items before it.
		try {
			JSONArray notices = new JSONArray(OtherConfApp.getNotice(getActivity()));
			count = notices.length();
			for (int i = 0; i < count; i++) {
				JSONObject item = notices.getJSONObject(i);
				if (sb.length() > 0) {
					sb.append("\n\n");
				}
				sb.append(item.optString("title")).append('\n').append(item.optString("content"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		tvNotices.setText(sb);
		// The header shows the number of stored notices, read or not.
		tvNotice.setText(getString(R.string.acct_notice, count));
		tvNotice.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				OtherConfApp.haveNewNotice(getActivity()) ? R.drawable.ic_new : 0, 0);
	}

	/**
	 * 接着主页的引导：0 充值，10 使用引导(关于)，1 赚钱(推广资料)
	 */
	private void initGuide() {
		// The guide step is read before the null check, and without a tip view the method returns.
		// Steps other than 0, 10 and 1 leave the tip view untouched.
		TipView tipView = MainTabActivity.tipView;
		int guide = OtherConfApp.getGuide(getActivity());
		if (tipView == null) {
			return;
		}
		if (guide == 0) {
			tipView.changeGoal(new TipInfo(vRecharge, TipView.Page.RECHARGE_2,
					getString(R.string.acct_tip_recharge2), null));
		} else if (guide == 10) {
			tipView.changeGoal(new TipInfo(vAbout, TipView.Page.TIP_2, getString(R.string.acct_tip_2), null));
		} else if (guide == 1) {
			// 后加的先显示
			tipView.addTipInfo(new TipInfo(vInfo, TipView.Page.ZQ_4, getString(R.string.acct_tip_zq4), null));
			tipView.addTipInfo(new TipInfo(vInfo, TipView.Page.ZQ_3, getString(R.string.acct_tip_zq3),
					getString(R.string.next_text)));
			// With later-added tips shown first, the order on screen is ZQ_2 on the balance, then
			// ZQ_3 and ZQ_4 on the info entry. Only ZQ_4, the last one shown, has no next-button
			// text.
			tipView.addTipInfo(new TipInfo(vBalance, TipView.Page.ZQ_2, getString(R.string.acct_tip_zq2),
					getString(R.string.next_text)));
			tipView.changeGoal(null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The ad strip is released with the fragment, not with its view, because the view is kept
		// across view recreation.
		adsview.onDestroy();
	}
}
