/*
 * Shows the promotion account's three amounts (money, allmoney, cash_money) from the shared
 * OtherConfApp.rcmdPojo and links to order pages, settings and cash conversion. A pull-to-refresh
 * sends RcmdUserInfoProtocol with the stored uid and password; a reply with code 0 replaces the
 * shared account data and redraws the amounts. The fragment also subscribes to RcmdRefreshEvent
 * from onCreate to onDestroy, and event code 201 redraws from the shared data. initData writes
 * into the three TextViews, so it can run only after onCreateView has bound them.
 */
package com.jalderix.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.base.BaseFragment;
import com.jalderix.mobile.data.RcmdRefreshEvent;
import com.jalderix.mobile.protocol.RcmdUserInfoProtocol;
import com.jalderix.mobile.protocol.pojo.RcmdUserPojo;
import com.jalderix.mobile.view.PullToRefreshView;
import com.jalderix.yic.R;

/**
 * 推广账户
 */
public class RcmdAccountFragment extends BaseFragment implements Subscriber<RcmdRefreshEvent> {
    /**
     * These three fields are bound in onCreateView and filled by initData.
     */
    private TextView tvGold, tvGoldTotal, tvGoldConvert;
    private PullToRefreshView mPullToRefreshView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription lasts from onCreate to onDestroy, so it spans the fragment's whole
        // lifetime, not just the view's.
        NotificationCenter.defaultCenter().subscriber(RcmdRefreshEvent.class, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recomd_account, container, false);
        tvGold = (TextView) rootView.findViewById(R.id.tv_rcmd_gold);
        tvGoldTotal = (TextView) rootView.findViewById(R.id.tv_rcmd_gold_total);
        tvGoldConvert = (TextView) rootView.findViewById(R.id.tv_rcmd_gold_convert);
        // This call must follow the three findViewById calls above, because initData writes into
        // those fields.
        initData();
        rootView.findViewById(R.id.tv_rcmd_account_Pipeline).setOnClickListener(this);
        rootView.findViewById(R.id.tv_rcmd_convert_Pipeline).setOnClickListener(this);
        rootView.findViewById(R.id.tv_rcmd_convert).setOnClickListener(this);
        rootView.findViewById(R.id.tv_rcmd_set).setOnClickListener(this);
        mPullToRefreshView = (PullToRefreshView) rootView.findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull sends a new request. All three callbacks stop the spinner before
                // showing a toast.
                new RcmdUserInfoProtocol(UserConfApp.getUid(getActivity()), UserConfApp.getPwd(getActivity()), new IProviderCallback<RcmdUserPojo>() {
                    @Override
                    public void onSuccess(RcmdUserPojo pojo) {
                        mPullToRefreshView.setRefreshing(false);
                        String message;
                        // Three outcomes are possible. A null reply shows refresh_fail. A non-null
                        // reply with a nonzero code shows the server's msg. Code 0 stores the
                        // reply, redraws and shows refresh_success.
                        if (pojo != null) {
                            message = pojo.msg;
                            if (pojo.code == 0) {
                                // Replacing the shared value also changes what QRCodeActivity
                                // reads the next time it is created.
                                OtherConfApp.rcmdPojo = pojo;
                                initData();
                                message = getString(R.string.refresh_success);
                            }
                        } else {
                            message = getString(R.string.refresh_fail);
                        }
                        showToast(message);
                    }

                    @Override
                    public void onFailed(int i, String s, Object o) {
                        mPullToRefreshView.setRefreshing(false);
                        // An empty error text from the server falls back to refresh_fail.
                        s = TextUtils.isEmpty(s) ? getString(R.string.refresh_fail) : s;
                        showToast(s);
                    }

                    @Override
                    public void onCancel() {
                        mPullToRefreshView.setRefreshing(false);
                        showToast(R.string.refresh_fail);
                    }
                }).send();
            }
        });
        return rootView;
    }

    /**
     * With no shared data, a blank RcmdUserPojo is used, so each amount shows its field default
     * through the account_gold format.
     */
    private void initData() {// fills the account amounts
        RcmdUserPojo pojo = OtherConfApp.rcmdPojo;
        if (pojo == null) {
            pojo = new RcmdUserPojo();
        }
        tvGold.setText(getString(R.string.account_gold, pojo.money));
        tvGoldTotal.setText(getString(R.string.account_gold, pojo.allmoney));
        tvGoldConvert.setText(getString(R.string.account_gold, pojo.cash_money));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_rcmd_account_Pipeline:// opens the account order list in a web view
                // Without account data, both order links ignore the click.
                if (OtherConfApp.rcmdPojo != null) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", OtherConfApp.rcmdPojo.account_order);
                    gotoActivity(intent);
                }
                break;
            case R.id.tv_rcmd_convert_Pipeline:// opens the cash order list in a web view
                if (OtherConfApp.rcmdPojo != null) {
                    Intent intent2 = new Intent(getActivity(), WebViewActivity.class);
                    intent2.putExtra("url", OtherConfApp.rcmdPojo.cash_order);
                    gotoActivity(intent2);
                }
                break;
            case R.id.tv_rcmd_set:// settings
                gotoActivity(RcmdSetFragment.class);
                break;
            case R.id.tv_rcmd_convert:
                // If AccountFragment.bankList is null or empty, the user is sent to settings with
                // a tip to add a bank card; otherwise the conversion screen opens.
                if (AccountFragment.bankList == null || AccountFragment.bankList.size() == 0) {
                    gotoActivity(RcmdSetFragment.class);
                    showToast(R.string.bank_add_tip);
                } else {
                    gotoActivity(RcmdConvertActivity.class);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This only redraws from the cached data; it fetches nothing and does not update
        // refreshTime. For example, with a limit of 60000 ms and refreshTime 10 s ago, nothing
        // happens.
        if (System.currentTimeMillis() - OtherConfApp.refreshTime > OtherConfApp.refresh_limit_time) {
            initData();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.defaultCenter().unsubscribe(RcmdRefreshEvent.class, this);
    }

    @Override
    public void onEvent(RcmdRefreshEvent event) {
        switch (event.eventCode) {
            // Only event code 201 triggers a redraw; all other codes are ignored.
            case 201:
                initData();
                break;
            default:
                break;
        }

    }
}
