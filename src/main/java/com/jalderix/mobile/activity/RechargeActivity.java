/*
 * Shows the recharge packages stored by OtherConfApp.getGoods as a JSON array string, with one row
 * per package, and keeps the account field filled with the user's uid. Each row carries its goods
 * id, whole-yuan amount, name and pay type in its tag. When a row is tapped, onClick checks the
 * account and hands these values to RechargeWayActivity. The package-failure link runs action(),
 * which sends ConfProtocol and, on success, reads the stored goods string again and rebuilds the
 * rows through the same initMeal path.
 */
package com.jalderix.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevia.framework.network.http.IProviderCallback;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.app.UEManager;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.data.TipInfo;
import com.jalderix.mobile.protocol.ConfProtocol;
import com.jalderix.mobile.protocol.pojo.ConfPojo;
import com.jalderix.mobile.util.SystemUtil;
import com.jalderix.mobile.view.TipView;
import com.jalderix.yic.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值列表Activity
 *
 */
public class RechargeActivity extends BaseActivity {
    /**
     * Its text is sent as the "account" extra, and the row click needs it to be at least 3
     * characters long.
     */
    private EditText accountEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        setTitle(R.string.recharge_title, R.drawable.ic_back, 0, this);
        accountEditText = (EditText) findViewById(R.id.et_account);
        accountEditText.setText(UserConfApp.getUid(this));
        findViewById(R.id.tv_tips).setOnClickListener(this);
        findViewById(R.id.tv_mealfail).setOnClickListener(this);
        // When nothing is stored, the list is not built and the layout keeps whatever llyt_meal
        // holds by default.
        String mealData = OtherConfApp.getGoods(this);
        if (!TextUtils.isEmpty(mealData)) {
            initMeal(mealData);
        }
    }

    /**
     * 初始化套餐列表
     */
    private void initMeal(String mealData) {
        LinearLayout mealView = (LinearLayout) findViewById(R.id.llyt_meal);
        try {
            JSONArray data = new JSONArray(mealData);
            if (data == null || data.length() == 0) {
                return;
            }
            // Clearing happens only after the JSON has parsed to a non-empty array, so a refresh
            // from action() replaces the rows instead of adding to them.
            mealView.removeAllViews();
            int size = data.length();
            for (int i = 0; i < size; i++) {
                JSONObject json = data.getJSONObject(i);
                View item = RelativeLayout.inflate(this,
                        R.layout.item_recharge_meal, null);
                TextView moneyTv = (TextView) item.findViewById(R.id.tv_money);
                TextView mealTv = (TextView) item.findViewById(R.id.tv_meal);
                TextView desTv = (TextView) item.findViewById(R.id.tv_des);
                View vLine = item.findViewById(R.id.v_item_line);
                // Row backgrounds alternate: index 0, 2, 4 get bg_money1 and index 1, 3 get
                // bg_money2.
                if (i % 2 == 0) {
                    moneyTv.setBackgroundResource(R.drawable.bg_money1);
                } else {
                    moneyTv.setBackgroundResource(R.drawable.bg_money2);
                }
                // Only the last row hides its divider line.
                if (i == data.length() - 1) {
                    vLine.setVisibility(View.GONE);
                } else {
                    vLine.setVisibility(View.VISIBLE);
                }
                // The price is divided as an int, so the remainder is dropped: a price of 1999 is
                // shown as "￥19".
                String money = new StringBuilder().append(
                        json.getInt("price") / 100).toString();
                String name = json.getString("name");
                String des = json.getString("des");
                String goodsId = json.getString("goodsid");
                String payType = json.getString("paytype");
                moneyTv.setText("￥" + money);
                mealTv.setText(name);
                desTv.setText(des);
                item.setOnClickListener(this);
                // onClick reads this array by position, so the order goodsId, money, name, payType
                // must stay in step with its indexes 0 to 3.
                item.setTag(new String[]{goodsId, money, name, payType});
                mealView.addView(item);
            }
            // While the guide flag is 0, a tip is anchored to the first package row.
            if (OtherConfApp.getGuide(this) == 0) {
                TipView tipView = (TipView) findViewById(R.id.tip_recharge2);
                tipView.init(new TipInfo(mealView.getChildAt(0), TipView.Page.RECHARGE_3,
                        getString(R.string.tip_recharge3), null));
            }
        } catch (Exception e) {
            // Any parse error, such as a missing key, ends the loop, and rows already added stay
            // on screen.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The field is refreshed from the stored uid on every resume, and the cursor is placed at
        // the end.
        accountEditText.setText(UserConfApp.getUid(this));
        accountEditText.setSelection(accountEditText.length());
    }

    @Override
    public void onBackPressed() {
        // While the guide flag is 0, the back key does nothing.
        if (OtherConfApp.getGuide(this) != 0) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.tv_tips:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", OtherConfApp.getExplainUrl(this));
                intent.putExtra("title", R.string.explain_chongzi);
                gotoActivity(intent);
                UEManager.onClickEvent("explaincz");
                break;
            case R.id.tv_mealfail:
                action();
                break;
            default:
                // The default branch handles package rows, which are the only other views that use
                // this listener. An empty field and a field that is too short get different
                // toasts.
                if (accountEditText.length() < 3) {
                    Toast.makeText(
                            this,
                            accountEditText.length() == 0 ? getText(R.string.input_recharge_account)
                                    : getText(R.string.recharge_account_too_short), Toast.LENGTH_SHORT)
                            .show();
                    break;
                }
                String[] data = (String[]) v.getTag();
                Intent intc = new Intent(this, RechargeWayActivity.class);
                intc.putExtra("goodsid", data[0]);
                // The amount string is sent as a double, so "19" becomes 19.0.
                intc.putExtra("money", Double.parseDouble(data[1]));
                intc.putExtra("detail", data[2]);
                intc.putExtra("paytype", data[3]);
                intc.putExtra("account", accountEditText.getText().toString());
                gotoActivity(intc);
                UEManager.onClickEvent("recharge2", data[1]);
                break;
        }
    }

    private void action() {
        // The shared loadingDialog is dismissed by each of the three callbacks, but only if it is
        // still showing.
        loadingDialog = SystemUtil.createLoadingDialog(RechargeActivity.this, getString(R.string.loading_goods_info));
        loadingDialog.show();
        new ConfProtocol(UserConfApp.getUid(RechargeActivity.this), new IProviderCallback<ConfPojo>() {

            @Override
            public void onSuccess(ConfPojo obj) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog.cancel();
                }
                String mealData = OtherConfApp.getGoods(RechargeActivity.this);
                if (!TextUtils.isEmpty(mealData)) {
                    initMeal(mealData);
                    showToast(R.string.refresh_success);
                } else {
                    showToast(R.string.refresh_fail);
                }
            }

            @Override
            public void onFailed(int code, String msg, Object obj) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog.cancel();
                }
                // Code -6 gets the network-error toast, and every other code gets the generic
                // refresh failure.
                if (code == -6) {
                    showToast(R.string.net_error);
                } else {
                    showToast(R.string.refresh_fail);
                }
            }

            @Override
            public void onCancel() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog.cancel();
                }
            }
        }).send();
    }
}
