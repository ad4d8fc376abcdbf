/*
 * Takes a card number and password for a recharge and submits them to one of two payment
 * protocols, chosen by the cardType extra. The intent supplies the account, card type, flow flag,
 * goods id, amount and title. MyTextWatcher groups the digits in fours and shows or hides each
 * clear button. For card types other than "98", the spinner picks the card's face value, which is
 * compared with the required amount both when an item is selected and after a successful payment.
 * Both payment paths open a loading dialog, start a UEManager event, and end it with the result
 * code, "null", "fail" or "cancel".
 */
package com.jalderix.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quabevia.framework.network.http.IProviderCallback;
import com.jalderix.mobile.app.UEManager;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.protocol.CardPayProtocol;
import com.jalderix.mobile.protocol.YXPayProtocol;
import com.jalderix.mobile.protocol.pojo.PayPojo;
import com.jalderix.mobile.util.SystemUtil;
import com.jalderix.yic.R;

/**
 * 卡充值页
 *
 */
public class RechargeCardActivity extends BaseActivity {

    private EditText cardnumEditText, cardpwdEditText;
    private View cardnumdel, cardpwddel;
    private Spinner spinner;
    /**
     * This array is indexed by spinner position, so its order must match R.array.card_money. Index
     * 0 holds 0 and stands for no selection.
     */
    private double[] moneys = new double[]{0, 100, 50, 30, 20, 10};
    /**
     * This is the amount to be paid, read from the "money" extra, or 100 when that extra is
     * absent.
     */
    private double money;
    private String goodsid, account, cardType;
    /**
     * The flag is sent to both protocols and picks "flow" or "recharge" as the analytics event
     * name.
     */
    private boolean isFlow = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_card);
        Intent it = getIntent();
        account = it.getStringExtra("account");
        cardType = it.getStringExtra("cardType");
        isFlow = it.getBooleanExtra("isflow", false);
        goodsid = it.getStringExtra("goodsid");
        money = it.getDoubleExtra("money", 100);
        setTitle(it.getIntExtra("cardname", R.string.card_deyx), R.drawable.ic_back, 0, this);
        TextView tvMoney = (TextView) findViewById(R.id.tv_jine);
        // The double is concatenated directly, so an amount of 50 is shown as "50.0元".
        tvMoney.setText(Html.fromHtml("充值金额　<font color='#1A9C78'>" + money + "元</font>"));
        // Both inputs are nested in reused layouts, so each field and its clear button are found
        // through the et_clear and et_del ids inside their container.
        cardnumEditText = (EditText) findViewById(R.id.et_carnum).findViewById(R.id.et_clear);
        cardnumdel = findViewById(R.id.et_carnum).findViewById(R.id.et_del);
        cardpwdEditText = (EditText) findViewById(R.id.et_cardpwd).findViewById(R.id.et_clear);
        cardpwddel = findViewById(R.id.et_cardpwd).findViewById(R.id.et_del);
        spinner = (Spinner) findViewById(R.id.spinner1);
        spinner.setAdapter(new ArrayAdapter<String>(this, R.layout.widget_spinner, getResources().getStringArray(R.array.card_money)));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This warns when the chosen card is worth less than the amount. For example, with
                // money 50 and position 4 (value 20), 50 − 20 = 30 > 0, so the dialog opens.
                // Position 0 never warns.
                if (money - moneys[position] > 0 && position != 0) {
                    showDialog(getString(R.string.wxts), getString(R.string.rechange_tip3));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        cardnumEditText.setHint(R.string.charge_cardinput);
        cardpwdEditText.setHint(R.string.charge_pwdinput);
        // Type "98" hides the spinner, and the submit check and the success handlers then skip
        // every face-value comparison.
        if ("98".equals(cardType)) {
            spinner.setVisibility(View.GONE);
        }
        cardnumEditText.requestFocus();
        cardnumEditText.addTextChangedListener(new MyTextWatcher(cardnumEditText));
        cardpwdEditText.addTextChangedListener(new MyTextWatcher(cardpwdEditText));
        cardnumdel.setOnClickListener(delclickle);
        cardpwddel.setOnClickListener(delclickle);
        findViewById(R.id.bt_charge).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.bt_charge:
                // A visible spinner still at position 0 means no face value was chosen.
                if (spinner.getVisibility() == View.VISIBLE && spinner.getSelectedItemPosition() == 0) {
                    showToast(R.string.check_card_type);
                    break;
                }
                // Spaces inserted by MyTextWatcher are stripped before use. The empty check uses
                // the raw field length, while the minimum of 3 applies to the stripped value.
                String cardnum = cardnumEditText.getText().toString().replaceAll(" ", "");
                String cardpwd = cardpwdEditText.getText().toString().replaceAll(" ", "");
                if (cardnumEditText.length() == 0) {
                    showToast(R.string.cardnum_null);
                    break;
                } else if (cardnum.length() < 3) {
                    showToast(R.string.cardnum_too_short);
                    break;
                }
                if (cardpwdEditText.length() == 0) {
                    showToast(R.string.password_null);
                    break;
                } else if (cardpwd.length() < 3) {
                    showToast(R.string.password_too_short);
                    break;
                }

                // Type "98" goes to YXPayProtocol, and every other type goes to CardPayProtocol
                // with the goods id.
                if ("98".equals(cardType)) {
                    payCard(cardnum, cardpwd);
                } else {
                    payCMCC_UNICOM(cardnum, cardpwd);
                }
                break;
        }
    }

    /**
     * One listener serves both clear buttons and tells them apart by object identity.
     */
    View.OnClickListener delclickle = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == cardnumdel) {
                cardnumEditText.setText("");
            } else if (v == cardpwddel) {
                cardpwdEditText.setText("");
            }
        }
    };

    /**
     * 卡号和密码的TextWatcher
     */
    class MyTextWatcher implements TextWatcher {

        private EditText et;
        /**
         * Holds the last formatted text. Because et.setText inside onTextChanged fires the watcher
         * again, the equality check stops that second pass from formatting again.
         */
        String t = "";

        public MyTextWatcher(EditText editText) {
            this.et = editText;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A clear button appears when its field reaches length 1 and is hidden at length 0.
            // Other lengths leave it as it is.
            if (et == cardnumEditText) {
                if (s.length() == 1) {
                    cardnumdel.setVisibility(View.VISIBLE);
                } else if (s.length() == 0) {
                    cardnumdel.setVisibility(View.GONE);
                }
            } else {
                if (s.length() == 1) {
                    cardpwddel.setVisibility(View.VISIBLE);
                } else if (s.length() == 0) {
                    cardpwddel.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The text is re-grouped from scratch. For example, "123456789" becomes "1234 5678 9"
            // and "12345678" becomes "1234 5678", because the last group never gets a trailing
            // space.
            String p = s.toString();
            if (!t.equals(p)) {
                t = "";
                p = p.replace(" ", "");
                int size = p.length();
                for (int i = 0; i < size; i = i + 4) {
                    if ((i + 4) >= size) {
                        t = t + p.substring(i, size);
                    } else {
                        t = t + p.substring(i, i + 4) + " ";
                    }
                }
                et.setText(t);
            }
            // Every change, whether reformatted or not, leaves the cursor at the end of the text.
            et.setSelection(et.length());
        }
    }

    /**
     * 移动联通卡充值
     *
     * @param cardnum （String）卡号
     * @param cardpwd （String）密码
     * @Title: payCMCC_UNICOM
     */
    private void payCMCC_UNICOM(String cardnum, String cardpwd) {
        loadingDialog = SystemUtil.createLoadingDialog(this, getString(R.string.paying));
        loadingDialog.show();
        // The event key joins the card type and the double amount, for example "10_50.0".
        UEManager.onHttpEvent(isFlow ? "flow" : "recharge", cardType + "_" + money);
        new CardPayProtocol(UserConfApp.getUid(this), UserConfApp.getPwd(this), cardType, goodsid, cardnum, cardpwd, account,
                isFlow, new IProviderCallback<PayPojo>() {

            @Override
            public void onSuccess(PayPojo obj) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog.cancel();
                }
                // The reason starts as the server message, or null when that is empty. Code 0
                // replaces it with pay_res, and the single showToast at the end shows whatever
                // value results.
                String reason = null;
                try {
                    if (obj != null) {
                        reason = TextUtils.isEmpty(obj.msg) ? null
                                : obj.msg;
                        if (0 == obj.code) {
                            reason = obj.pay_res;
                            cardnumEditText.setText("");
                            cardpwdEditText.setText("");
                            if (spinner.getVisibility() == View.VISIBLE) {
                                // This compares the selected face value with the amount. For
                                // example, with money 50 and a card worth 30, the dialog reports
                                // 20.0 and the page stays open. When the card covers the amount,
                                // the page finishes.
                                double t = money - moneys[spinner.getSelectedItemPosition()];
                                if (t > 0) {
                                    showDialog(getString(R.string.wxts),
                                            getString(R.string.rechange_tip) + t + getString(R.string.rechange_tip2));

                                } else {
                                    finish();
                                }
                            } else {
                                finish();
                            }
                        }
                        // The event ends with the server code, whether or not the payment
                        // succeeded.
                        UEManager.onEventEnd(isFlow ? "flow" : "recharge", obj.code);
                    } else {
                        UEManager.onEventEnd(isFlow ? "flow" : "recharge", "null");
                        showToast(R.string.pay_err);
                    }
                } catch (Exception e) {
                    reason = getString(R.string.net_request_err);
                    e.printStackTrace();
                }
                showToast(reason);
            }

            @Override
            public void onFailed(int code, String msg, Object obj) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog.cancel();
                }
                // Code -6 gets the network-error toast, and every other failure gets the generic
                // request error.
                if (code == -6) {
                    showToast(R.string.net_error);
                } else {
                    showToast(R.string.net_request_err);
                }
                UEManager.onEventEnd(isFlow ? "flow" : "recharge", "fail");
            }

            @Override
            public void onCancel() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog.cancel();
                }
                UEManager.onEventEnd(isFlow ? "flow" : "recharge", "cancel");
            }
        }).send();
    }

    /**
     * 充值卡充值
     *
     * @param cardnum （String）卡号
     * @param cardpwd （String）密码
     * @Title: payCard
     */
    private void payCard(String cardnum, String cardpwd) {
        loadingDialog = SystemUtil.createLoadingDialog(this, getString(R.string.paying));
        loadingDialog.show();
        // This path always uses the fixed "98_" prefix, because only type "98" is routed here.
        UEManager.onHttpEvent(isFlow ? "flow" : "recharge", "98_" + money);
        new YXPayProtocol(UserConfApp.getUid(this), UserConfApp.getPwd(this), cardnum, cardpwd, account, isFlow,
                new IProviderCallback<PayPojo>() {

                    @Override
                    public void onSuccess(PayPojo obj) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog.cancel();
                        }
                        String reason;
                        try {
                            if (obj != null) {
                                reason = TextUtils.isEmpty(obj.msg) ? null
                                        : obj.msg;
                                if (0 == obj.code) {
                                    reason = obj.pay_res;
                                    cardnumEditText.setText("");
                                    cardpwdEditText.setText("");
                                    if (spinner.getVisibility() == View.VISIBLE) {
                                        double t = money - moneys[spinner.getSelectedItemPosition()];
                                        if (t > 0) {
                                            showDialog(getString(R.string.wxts),
                                                    getString(R.string.rechange_tip) + t + getString(R.string.rechange_tip2));

                                        } else {
                                            finish();
                                        }
                                    } else {
                                        finish();
                                    }
                                }
                                UEManager.onEventEnd(isFlow ? "flow" : "recharge", obj.code);
                            } else {
                                UEManager.onEventEnd(isFlow ? "flow" : "recharge", "null");
                                // A null response shows the generic payment error through the
                                // shared showToast(reason) below.
                                reason = getString(R.string.pay_err);
                            }
                        } catch (Exception e) {
                            // An exception while handling the response replaces any earlier reason
                            // with the request-error text.
                            reason = getString(R.string.net_request_err);
                            e.printStackTrace();
                        }
                        showToast(reason);
                    }

                    @Override
                    public void onFailed(int code, String msg, Object obj) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog.cancel();
                        }
                        if (code == -6) {
                            showToast(R.string.net_error);
                        } else {
                            showToast(R.string.net_request_err);
                        }
                        UEManager.onEventEnd(isFlow ? "flow" : "recharge", "fail");
                    }

                    @Override
                    public void onCancel() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog.cancel();
                        }
                        UEManager.onEventEnd(isFlow ? "flow" : "recharge", "cancel");
                    }
                }).send();
    }
}
