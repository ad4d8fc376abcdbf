/*
 * Screen where the user picks one of the saved payout accounts and submits a conversion amount
 * together with an SMS verification code. The account list is the static AccountFragment.bankList,
 * read once in onCreate, and a null or empty list finishes the activity. The code button sends
 * ConvertCodeProtocol and, on any successful reply, starts the timer runnable, which disables the
 * button and counts down once per second. The submit button checks that both fields are filled. It
 * then sends ConvertSubmitProtocol with the id of the account at selectedId, and a reply with code
 * 0 finishes the screen.
 */
package com.jalderix.mobile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevia.framework.network.http.IProviderCallback;
import com.jalderix.mobile.app.UEManager;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.protocol.ConvertCodeProtocol;
import com.jalderix.mobile.protocol.ConvertSubmitProtocol;
import com.jalderix.mobile.protocol.pojo.AccountPojo;
import com.jalderix.mobile.protocol.pojo.BasePojo;
import com.jalderix.mobile.util.SystemUtil;
import com.jalderix.yic.R;

import java.util.List;

public class RcmdConvertActivity extends BaseCActivity {
    private TextView btncode;
    private EditText etCode, etMoney;
    private ListView lvConvert;
    private ConvertAdapter mAdapter;
    private List<AccountPojo.Accounts> mBankList;
    /**
     * Position of the highlighted row in mBankList. It starts at 0, so the first account stays
     * selected until a row is tapped, and submit reads the account at this index.
     */
    private int selectedId;
    private Handler handler = new Handler();
    /**
     * Seconds left in the countdown. The timer resets it to 25 when it reaches 1, so a later code
     * request starts a fresh countdown.
     */
    private int time = 25;
    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            // Each run either decrements the count and reposts itself one second later, or at 1
            // restores the button. Starting from 25, the first run shows 24 and the twenty-fourth
            // run shows 1. The run after that, about 24 seconds after the start, re-enables the
            // button.
            if (time == 1) {
                time = 25;
                btncode.setEnabled(true);
                btncode.setText(getResources().getString(R.string.login_code));
                handler.removeCallbacks(this);
            } else {
                time--;
                btncode.setEnabled(false);
                btncode.setText(getResources().getString(
                        R.string.login_code) + "(" + time + ")");
                handler.postDelayed(this, 1000);
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rcmd_convert);
        setTitle(R.string.convert_title, R.drawable.ic_back, 0, this);
        lvConvert = (ListView) findViewById(R.id.lv_rcmd_convret);
        lvConvert.setAdapter(mAdapter = new ConvertAdapter());
        initData();
        // finish() only schedules the close, so the rest of onCreate still runs and binds the
        // views.
        if (mBankList == null || mBankList.size() == 0) {
            finish();
        }
        etCode = (EditText) findViewById(R.id.et_convert_code);
        etMoney = (EditText) findViewById(R.id.et_convert_money);
        btncode = (TextView) findViewById(R.id.bt_convert_code);
        btncode.setOnClickListener(this);
        findViewById(R.id.bt_convert).setOnClickListener(this);
        lvConvert.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the tapped position and redraws, so getView moves the item_bg highlight
                // to that row.
                selectedId = position;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_convert_code:
                convertCodeAction();
                break;
            case R.id.bt_convert:
                // Only emptiness is checked here; the amount text is sent as typed, apart from the
                // suffix convertAction adds.
                if (etCode.length() == 0) {
                    showToast(R.string.input_verification_code);
                    return;
                }
                if (etMoney.length() == 0) {
                    showToast(R.string.input_convert_money);
                    return;
                }
                // The account id is read from the row at selectedId at the moment of submit.
                convertAction(etMoney.getText().toString(), etCode.getText().toString(), String.valueOf(mBankList.get(selectedId).id));
                break;
            // The left icon of the title bar closes the screen.
            case R.id.iv_title_left:
                finish();
                break;
        }
    }

    @Override
    protected void onSmsReceiver(String msg) {
        // Replaces the code field with the received message text as it is.
        etCode.setText(msg);
    }


    /**
     * Requests a verification code for the stored uid and password, showing a loading dialog that
     * each of the three callbacks dismisses.
     */
    private void convertCodeAction() {
        loadingDialog = SystemUtil.createLoadingDialog(this, getString(R.string.getvcode));
        loadingDialog.show();
        UEManager.onHttpEvent("convertcode");
        new ConvertCodeProtocol(UserConfApp.getUid(this), UserConfApp.getPwd(this),
                new IProviderCallback<BasePojo>() {
                    @Override
                    public void onSuccess(BasePojo result) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog.cancel();
                        }
                        // The countdown starts on every onSuccess, whatever result.code is, and
                        // also when result is null.
                        handler.post(timer);
                        String str = null;
                        try {
                            if (result != null) {
                                // A non-empty server msg becomes the toast; otherwise nothing is
                                // shown for a non-null result.
                                if (!TextUtils.isEmpty(result.msg)) {
                                    str = result.msg;
                                }
                                if (result.code == 0) {

                                    // Only a reply with code 0 calls addSmsListener.
                                    addSmsListener();
                                }
                                UEManager.onEventEnd("convertcode", result.code);
                            } else {
                                showToast(R.string.net_request_err);
                                UEManager.onEventEnd("convertcode", "null");
                            }
                        } catch (Exception e) {
                            // Any exception in the handling above replaces the message with the
                            // generic convert_error text.
                            str = getString(R.string.convert_error);
                            e.printStackTrace();
                        }
                        if (str != null) {
                            showToast(str);
                        }
                    }

                    @Override
                    public void onFailed(int code, String error, Object result) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog.cancel();
                        }
                        // Code -6 gets the net_error message, and any other failure code gets the
                        // convert_error one; the submit callback below uses the same split.
                        if (code == -6) {
                            showToast(R.string.net_error);
                        } else {
                            showToast(R.string.convert_error);
                        }
                        UEManager.onEventEnd("convertcode", "fail");
                    }

                    @Override
                    public void onCancel() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog.cancel();
                        }
                        UEManager.onEventEnd("convertcode", "cancel");
                    }
                }).send();
    }

    /**
     * used is the amount text, code is the verification code, and bankid is the id of the selected
     * account.
     */
    private void convertAction(String used, String code, String bankid) {
        loadingDialog = SystemUtil.createLoadingDialog(this, getString(R.string.binding));
        loadingDialog.show();
        UEManager.onHttpEvent("convertsub");
        // Two zeros are appended to the amount before sending, so an entry of "12" goes out as
        // "1200".
        new ConvertSubmitProtocol(UserConfApp.getUid(this), UserConfApp.getPwd(this),
                used + "00",
                code, bankid,
                new IProviderCallback<BasePojo>() {
                    @Override
                    public void onSuccess(BasePojo result) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog.cancel();
                        }
                        String str = null;
                        try {
                            if (result != null) {
                                if (!TextUtils.isEmpty(result.msg)) {
                                    str = result.msg;
                                }
                                if (result.code == 0) {

                                    // On code 0 an empty server message falls back to bind_success
                                    // and the activity finishes; the toast after this block is
                                    // still shown.
                                    if (str == null) str = getString(R.string.bind_success);
                                    finish();
                                }
                                UEManager.onEventEnd("convertsub", result.code);
                            } else {
                                // A null result sets convert_error as the toast text, whereas the
                                // code request toasts net_request_err directly.
                                str = getString(R.string.convert_error);
                                UEManager.onEventEnd("convertsub", "null");
                            }
                        } catch (Exception e) {
                            str = getString(R.string.convert_error);
                            e.printStackTrace();
                        }
                        if (str != null) {
                            showToast(str);
                        }
                    }

                    @Override
                    public void onFailed(int code, String error, Object result) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog.cancel();
                        }
                        if (code == -6) {
                            showToast(R.string.net_error);
                        } else {
                            showToast(R.string.convert_error);
                        }
                        UEManager.onEventEnd("convertsub", "fail");
                    }

                    @Override
                    public void onCancel() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog.cancel();
                        }
                        UEManager.onEventEnd("convertsub", "cancel");
                    }
                }).send();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Stops a pending countdown so the runnable does not repost itself or touch btncode
            // after the activity is gone.
            handler.removeCallbacks(timer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        // Takes the same list object held in AccountFragment's static field, not a copy; the
        // adapter reads mBankList directly.
        mBankList = AccountFragment.bankList;
        if (mBankList != null && mBankList.size() > 0) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter over mBankList. getItem and getItemId both return the position, not the account.
     */
    class ConvertAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mBankList == null ? 0 : mBankList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Inflates a row only when no recycled view is given, and caches its TextViews in a
            // ViewHolder stored as the view's tag.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = RelativeLayout.inflate(RcmdConvertActivity.this, R.layout.item_list_convert, null);
                vh.tvTypeName = (TextView) convertView.findViewById(R.id.tv_convert_type);
                vh.tvAccount = (TextView) convertView.findViewById(R.id.tv_convert_account);
                vh.tvName = (TextView) convertView.findViewById(R.id.tv_convert_name);
                vh.tvBank = (TextView) convertView.findViewById(R.id.tv_convert_bank);
                vh.tvBankBranch = (TextView) convertView.findViewById(R.id.tv_convert_bank_branch);
                vh.tvTip = (TextView) convertView.findViewById(R.id.tv_convert_tip);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            AccountPojo.Accounts account = mBankList.get(position);
            // Rows whose bank_name contains the fixed marker text get the ic_alipay1 icon and the
            // convert_account and convert_name formats; all other rows use ic_bank and the bank
            // formats.
            boolean isAliPay = account.bank_name.contains("支付宝");
            // The background is set on every call because a recycled view may still carry another
            // row's highlight.
            convertView.setBackgroundResource(selectedId == position ? R.drawable.item_bg : R.drawable.white);
            vh.tvTypeName.setText(account.bank_name);
            vh.tvTypeName.setCompoundDrawablesWithIntrinsicBounds(isAliPay ? R.drawable.ic_alipay1 : R.drawable.ic_bank, 0, 0, 0);
            vh.tvAccount.setText(getString(isAliPay ? R.string.convert_account : R.string.convert_banknum, account.bank_account));
            vh.tvName.setText(getString(isAliPay ? R.string.convert_name : R.string.convert_bankname, account.user_name));
            // Each format string gets the matching account field as its argument.
            vh.tvTip.setText(getString(R.string.tip_convert_item, account.tips));

            return convertView;
        }

        class ViewHolder {
            TextView tvTypeName, tvAccount, tvName, tvBank, tvBankBranch, tvTip;
        }
    }
}
