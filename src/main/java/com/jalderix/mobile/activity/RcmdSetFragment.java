/*
 * Lists the user's accounts as rows and lets them be added, edited, refreshed and deleted. The
 * list is shared with the static AccountFragment.bankList. onCreate and a RcmdRefreshEvent with
 * code 200 read it from there, and a successful refresh or delete writes it back. Adding and
 * editing happen in AlipayInfoEditActivity or BankInfoEditActivity, started with request 1001. An
 * OK result triggers a server refresh through AccountProtocol. The activity subscribes to
 * NotificationCenter in onCreate and unsubscribes in onDestroy.
 */
package com.jalderix.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.data.RcmdRefreshEvent;
import com.jalderix.mobile.data.TipInfo;
import com.jalderix.mobile.protocol.AccountProtocol;
import com.jalderix.mobile.protocol.BankDelProtocol;
import com.jalderix.mobile.protocol.pojo.AccountPojo;
import com.jalderix.mobile.protocol.pojo.BasePojo;
import com.jalderix.mobile.util.SystemUtil;
import com.jalderix.mobile.view.CustomDialog;
import com.jalderix.mobile.view.MyListView;
import com.jalderix.mobile.view.PullToRefreshView;
import com.jalderix.mobile.view.TipView;
import com.jalderix.yic.R;

import java.util.Iterator;
import java.util.List;

public class RcmdSetFragment extends BaseActivity implements Subscriber<RcmdRefreshEvent> {

	private PullToRefreshView mPullToRefreshView;

	private MyListView accountListView;
	private AccountAdapter mAdatper;
	/**
	 * Every assignment takes it from AccountFragment.bankList, so both refer to the same List
	 * object and removals in delBank change the shared list too. A null or empty list shows the
	 * no-data text.
	 */
	private List<AccountPojo.Accounts> accountsList = null;
	private TextView nodataTextView;
    /**
     * Set only while the stored pull guide value is 1; otherwise it stays null, which the refresh
     * listener checks.
     */
    private TipView tipView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NotificationCenter.defaultCenter().subscriber(RcmdRefreshEvent.class, this);
		setContentView(R.layout.fragment_recomd_set);
		setTitle(R.string.convert_card, R.drawable.ic_back, 0, this);

		findViewById(R.id.rl_add_alipay).setOnClickListener(this);
		findViewById(R.id.rl_add_bank).setOnClickListener(this);

		nodataTextView = (TextView) findViewById(R.id.tv_no_data);
		accountListView = (MyListView) findViewById(R.id.lv_account);

		accountsList = AccountFragment.bankList;
		// The adapter reads accountsList through the outer instance each time. Reassigning the
		// field and calling notifyDataSetChanged is therefore enough to show a new list.
		accountListView.setAdapter(mAdatper = new AccountAdapter());

		mPullToRefreshView = (PullToRefreshView)findViewById(R.id.pull_to_refresh);
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull passes false because the view already shows its refreshing state. It also
				// replaces the guide value 1, which onBackPressed checks, with -1, and removes the
				// tip.
				refresh(false);
                if(tipView != null){
                    OtherConfApp.savePullGuide(RcmdSetFragment.this, -1);
                    tipView.onDestroy();
                }
			}
		});
        if (OtherConfApp.getPullGuide(this) == 1) {// 下拉刷新提示
            tipView = (TipView) findViewById(R.id.tip_pull_refresh2);
            tipView.changeGoal(new TipInfo(findViewById(R.id.v_pull_refresh2), TipView.Page.PULL_REFRESH_2, getString(R.string.pull_refresh2), null));
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.rl_add_alipay:// 添加支付宝帐号
			gotoActivity(new Intent(RcmdSetFragment.this, AlipayInfoEditActivity.class), 1001);
			break;
		case R.id.rl_add_bank:// 添加银行卡帐号
			Intent tobank = new Intent(RcmdSetFragment.this, BankInfoEditActivity.class);
			gotoActivity(tobank, 1001);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// While the guide value is 1 the back key does nothing. The screen stays until a pull to
		// refresh saves -1.
		if(OtherConfApp.getPullGuide(this) == 1){
			
		} else{
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NotificationCenter.defaultCenter().unsubscribe(RcmdRefreshEvent.class, this);
	}
	
	@Override
	public void onEvent(RcmdRefreshEvent event) {
		// For code 200 the field is read again from AccountFragment.bankList and the rows are
		// redrawn. Other codes are ignored.
		switch (event.eventCode) {
		case 200:// 招募账户数据
			accountsList = AccountFragment.bankList;
			mAdatper.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 1001:
			// true turns the refreshing indicator on, since no pull started it.
			refresh(true);
			break;
		}
	}
	
	/**
	 * On a zero code, the server's banks list replaces both the field and
	 * AccountFragment.bankList, and the toast says refresh_success. Any other code shows the
	 * server msg, and a null reply shows refresh_fail. Every callback stops the indicator.
	 */
	private void refresh(boolean isAuto) {
		if (isAuto) mPullToRefreshView.setRefreshing(isAuto);
		AccountProtocol ap = new AccountProtocol(UserConfApp.getUid(this), UserConfApp.getPwd(this), new IProviderCallback<AccountPojo>() {

			@Override
			public void onSuccess(AccountPojo pojo) {
				mPullToRefreshView.setRefreshing(false);
				String msg;
				if (pojo != null) {
					msg = pojo.msg;
					if (pojo.code == 0) {
						accountsList = AccountFragment.bankList = pojo.banks;
						mAdatper.notifyDataSetChanged();
						msg = getString(R.string.refresh_success);
					}
				} else {
					msg = getString(R.string.refresh_fail);
				}
				showToast(msg);
			}

			@Override
			public void onFailed(int errCode, String errMsg, Object exception) {
				mPullToRefreshView.setRefreshing(false);
				// TextUtils.isEmpty also covers null, so a missing message falls back to
				// refresh_fail.
				String msg = TextUtils.isEmpty(errMsg) ? getString(R.string.refresh_fail) : errMsg;
				showToast(msg);
			}

			@Override
			public void onCancel() {
				mPullToRefreshView.setRefreshing(false);
				showToast(R.string.refresh_fail);
			}
		});
		ap.send();
	}

	/**
	 * The row is found by its id when the reply arrives, so a refresh in between cannot remove a
	 * different row.
	 */
	private void delBank(final String bankId) {
		loadingDialog = SystemUtil.createLoadingDialog(this, getString(R.string.del_bank));
		loadingDialog.show();
        
		BankDelProtocol accountDelProtocol= new BankDelProtocol(UserConfApp.getUid(this), UserConfApp.getPwd(this), bankId, new IProviderCallback<BasePojo>() {

			@Override
			public void onSuccess(BasePojo pojo) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog.cancel();
				}

				String info = null;
				if (pojo != null) {
					info = pojo.msg;
					if (pojo.code == 0) {
						// Iterator.remove avoids the ConcurrentModificationException that removing
						// inside a for-each would throw. Every row with that id is removed, and no
						// match leaves the list unchanged.
						for (Iterator<AccountPojo.Accounts> it = accountsList.iterator(); it.hasNext();) {
							if (bankId.equals(it.next().id)) {
								it.remove();
							}
						}
						AccountFragment.bankList = accountsList;
						mAdatper.notifyDataSetChanged();
					}
				} 
				showToast(info);
			}

			@Override
			public void onFailed(int errcode, String errmsg, Object exception) {

				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog.cancel();
				}
				// Error code -6 gets net_error and anything else gets net_request_err. The row
				// stays in the list.
				showToast(errcode == -6?R.string.net_error:R.string.net_request_err);
			}

			@Override
			public void onCancel() {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog.cancel();
				}
			}
		});
		accountDelProtocol.send();
	}

	public class AccountAdapter extends BaseAdapter {

		/**
		 * Besides counting, this toggles the no-data text: visible for a null or empty list,
		 * hidden otherwise. It is refreshed on each notifyDataSetChanged.
		 */
		@Override
		public int getCount() {
			if (accountsList == null || accountsList.size() == 0) {
				nodataTextView.setVisibility(View.VISIBLE);
				return 0;
			}
			nodataTextView.setVisibility(View.GONE);
			return accountsList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the account; getView reads accountsList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated, and its views cached in a ViewHolder tag, only when no recycled
			// row is offered.
			if (convertView == null) {
				convertView = View.inflate(RcmdSetFragment.this, R.layout.item_list_account, null);
				holder = new ViewHolder();
				holder.iconImageView = (ImageView) convertView.findViewById(R.id.iv_bank_image);
				holder.bankNameTextView = (TextView) convertView.findViewById(R.id.tv_bankname);
				holder.accountTextView = (TextView) convertView.findViewById(R.id.tv_account);
				holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_bank_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final AccountPojo.Accounts accountInfo = RcmdSetFragment.this.accountsList.get(position);

			final String bankName = accountInfo.bank_name;
			holder.bankNameTextView.setText(bankName);
			holder.accountTextView.setText(accountInfo.bank_account);
			// A bank_name equal to this literal gets the alipay icon and opens
			// AlipayInfoEditActivity. Any other name gets the bank icon and BankInfoEditActivity,
			// which also receives bankName.
			if ("支付宝".equals(bankName)) {
				holder.iconImageView.setImageResource(R.drawable.ic_alipay_image);
			} else {
				holder.iconImageView.setImageResource(R.drawable.ic_bank_image);
			}
			// Listeners are set again on each bind, so a recycled row acts on the account it shows
			// now.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if ("支付宝".equals(bankName)) {
						Intent intent = new Intent(RcmdSetFragment.this, AlipayInfoEditActivity.class);
						intent.putExtra("bankID", accountInfo.id);
						intent.putExtra("bankAccount", accountInfo.bank_account);
						intent.putExtra("userName", accountInfo.user_name);
						gotoActivity(intent, 1001);
					} else {
						Intent intent = new Intent(RcmdSetFragment.this, BankInfoEditActivity.class);
						intent.putExtra("bankID", accountInfo.id);
						intent.putExtra("bankAccount", accountInfo.bank_account);
						intent.putExtra("userName", accountInfo.user_name);
						intent.putExtra("bankName", accountInfo.bank_name);
						gotoActivity(intent, 1001);
					}
				}
			});
			holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					CustomDialog dialog = new CustomDialog(v.getContext());
					dialog.setJustTitle(getString(R.string.bank_del, bankName));

					dialog.setCancelButton(R.string.com_cancel);
					dialog.setOtherButtons(new int[] { R.string.com_ok });

					dialog.setListener(new CustomDialog.ActionListener() {

						@Override
						public void onClick(CustomDialog dialog, int buttonIndex) {

							// Only button index 1 deletes; any other index does nothing.
							if (buttonIndex == 1) {
								// 删除银行卡数据
								delBank(accountInfo.id);
							}
						}
					});
					dialog.show();
					// Returning true consumes the long press, so the click listener does not also
					// open the editor.
					return true;
				}
			});
			return convertView;
		}

		private class ViewHolder {
			ImageView iconImageView;
			TextView bankNameTextView;
			TextView accountTextView;
			RelativeLayout itemLayout;
		}
	}
}
