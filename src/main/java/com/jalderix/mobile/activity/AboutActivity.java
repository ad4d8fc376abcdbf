package com.jalderix.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.util.AndroidUtil;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.app.UEManager;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.data.TipInfo;
import com.jalderix.mobile.protocol.UpdateProtocol;
import com.jalderix.mobile.protocol.pojo.UpdatePojo;
import com.jalderix.mobile.util.SystemUtil;
import com.jalderix.mobile.view.TipView;
import com.jalderix.yic.R;

public class AboutActivity extends BaseActivity {

	private TextView tvVersion;
	private View viewGuide, viewCancel;
	/**
	 * Counts taps on imageView1. The check runs before the increment, so SignActivity opens from
	 * the 32nd tap onward (tap 32 sees num = 31).
	 */
	private int num;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		this.setTitle(R.string.about_title, R.drawable.ic_back, 0, this);

		SystemUtil.getSign(this);

		findView();

	}

	private void findView() {
		findViewById(R.id.imageView1).setOnClickListener(

		new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (num > 30) {
					gotoActivity(SignActivity.class);
				}
				num++;

			}
		});

		// 版本
		((TextView) findViewById(R.id.tv_version)).setText(String.format(
				getResources().getString(R.string.about_version),
				AndroidUtil.getVersionName(this)));
		TextView tvwap = ((TextView) findViewById(R.id.tv_wap));
		tvwap.setText(OtherConfApp.getWapUrl(this));

		TextView tvphone = ((TextView) findViewById(R.id.tv_serverphone));
		tvphone.setText(OtherConfApp.getServicePhone(this));

		TextView tvqq = ((TextView) findViewById(R.id.tv_serverqq));
		tvqq.setText(OtherConfApp.getQQ(this));

		// Tests the length of the text just set. An empty value hides the row and never gets a
		// click listener, so onClick cannot be reached for it.
		if (tvwap.length() == 0) {
			findViewById(R.id.rlyt_wap).setVisibility(View.GONE);
		} else {
			findViewById(R.id.rlyt_wap).setOnClickListener(this);
		}
		// 电话
		if (tvphone.length() == 0) {
			findViewById(R.id.tv_servicer).setVisibility(View.GONE);
		} else {
			findViewById(R.id.tv_servicer).setOnClickListener(this);
		}
		// QQ

		if (tvqq.length() == 0) {
			findViewById(R.id.tv_qq).setVisibility(View.GONE);
		} else {
			findViewById(R.id.tv_qq).setOnClickListener(this);
		}

		tvVersion = (TextView) findViewById(R.id.tv_uprage);
		tvVersion.setOnClickListener(this);

		TextView CompanyTextView = (TextView) findViewById(R.id.tv_company_copyright);
		String company = OtherConfApp.getCompanyName(this);
		String copyright = OtherConfApp.getCopyright(this);
		// The text is blanked only when both parts are empty; if just one is empty, the newline
		// still joins them and leaves a blank line.
		if (TextUtils.isEmpty(company) && TextUtils.isEmpty(copyright)) {
			CompanyTextView.setText("");
		} else {
			CompanyTextView.setText(company + "\n" + copyright);
		}
		viewGuide = findViewById(R.id.ll_guide);
		viewCancel = findViewById(R.id.v_cancel);
		viewCancel.setOnClickListener(this);
		findViewById(R.id.tv_guide).setOnClickListener(this);
		findViewById(R.id.tv_guide_recharge).setOnClickListener(this);
		findViewById(R.id.tv_guide_zq).setOnClickListener(this);
		findViewById(R.id.tv_guide_call).setOnClickListener(this);

		// With guide value 10, three tips are registered (TIP_5, TIP_4, TIP_3), and
		// changeGoal(null) starts showing them.
		if (OtherConfApp.getGuide(this) == 10) {
			TipView tipView = (TipView) findViewById(R.id.tip_about);

			// 添加提示信息
			tipView.addTipInfo(new TipInfo(findViewById(R.id.tv_guide_zq),
					TipView.Page.TIP_5, getString(R.string.tip_5),
					getString(R.string.know_text)));
			tipView.addTipInfo(new TipInfo(
					findViewById(R.id.tv_guide_recharge), TipView.Page.TIP_4,
					getString(R.string.tip_4), getString(R.string.next_text)));
			tipView.addTipInfo(new TipInfo(findViewById(R.id.tv_guide),
					TipView.Page.TIP_3, getString(R.string.tip_3), null));

			// 显示提示
			tipView.changeGoal(null);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// The new-version icon is only added here. Nothing on this screen removes it once set.
		if (OtherConfApp.haveNewVersion()) {
			tvVersion.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_new, 0);
		}
	}

	/**
	 * When getGuide returns 10, back presses are swallowed: neither the panel nor the activity is
	 * closed. Otherwise a visible guide panel is hidden first, and only a second press leaves the
	 * screen.
	 */
	public void onBackPressed() {
		if (OtherConfApp.getGuide(this) != 10) {
			if (viewGuide.getVisibility() == View.VISIBLE) {
				viewGuide.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.keypad_hidden));
				viewGuide.setVisibility(View.GONE);
				viewCancel.setVisibility(View.GONE);
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_uprage:
			updateVersion();
			break;
		case R.id.rlyt_wap:
			// Any exception while parsing the URL or starting the view intent shows the webview
			// error toast instead.
			try {
				Intent in = new Intent(Intent.ACTION_VIEW);
				in.setData(Uri.parse(OtherConfApp.getWapUrl(this)));
				gotoActivity(in);
			} catch (Exception e) {
				showToast(R.string.goto_webview_error);
			}
			break;

		case R.id.tv_servicer: {

			// 跳到拨打等待界面
			Intent intent = new Intent(this, CallWaitActivity.class);
			intent.putExtra("phone", OtherConfApp
					.getServicePhone(this));
			startActivity(intent);

			break;
		}
		case R.id.tv_qq: {
			try {
				// First tries to open a chat URI built from the getQQ value. If starting it
				// throws, the value is copied to the clipboard with a toast, and a clipboard
				// failure is only printed.
				String web = "mqqwpa://im/chat?chat_type=wpa&uin="
						+ OtherConfApp.getQQ(this) + "&version=1";
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(web)));
			} catch (Exception e) {
				e.printStackTrace();
				try {
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(OtherConfApp.getQQ(this));
					showToast(R.string.copy_clipboard);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			break;

		}
		case R.id.tv_guide:
			viewGuide.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.keypad_show));
			viewGuide.setVisibility(View.VISIBLE);
			viewCancel.setVisibility(View.VISIBLE);
			break;
		case R.id.v_cancel:
		// Both the dim background and the call entry simply hide the guide panel with the same
		// animation.
		case R.id.tv_guide_call:
			viewGuide.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.keypad_hidden));
			viewGuide.setVisibility(View.GONE);
			viewCancel.setVisibility(View.GONE);
			break;
		case R.id.tv_guide_recharge:
			gotoGuide(0);
			break;
		case R.id.tv_guide_zq:
			gotoGuide(1);
			break;
		case R.id.iv_title_left: {

			finish();

			break;
		}
		}
	}

	/**
	 * Stores the chosen guide index (0 for recharge, 1 for zq) through OtherConfApp.saveGuide,
	 * then closes the panel and finishes this screen.
	 */
	private void gotoGuide(int guide) {
		OtherConfApp.saveGuide(this, guide);
		viewGuide.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.keypad_hidden));
		viewGuide.setVisibility(View.GONE);
		viewCancel.setVisibility(View.GONE);

		finish();
	}

	private void updateVersion() {// 检测版本服务器

		// The cached array is read at indices 0 to 3 as version, tips, download URL and forced
		// flag, matching the argument order used in the network success path.
		if (OtherConfApp.haveNewVersion()) {
			String[] newv = OtherConfApp.newVersion;
			showNewVersion(newv[0], newv[1], newv[2], newv[3]);
		} else {
			loadingDialog = SystemUtil.createLoadingDialog(this,
					getString(R.string.checkupdate));
			loadingDialog.show();
			UEManager.onHttpEvent("update8");
			new UpdateProtocol(UserConfApp.getUid(this),
					new IProviderCallback<UpdatePojo>() {

						// reason starts as the "already newest" text and becomes null only when
						// code is 0, which suppresses the toast. For example, code 0 with a
						// down_url of 10 characters or fewer shows neither a dialog nor a toast. A
						// non-zero code with an empty msg shows the is_new text.
						String reason = getResources().getString(
								R.string.is_new);

						@Override
						public void onSuccess(UpdatePojo respDto) {

							// Dismisses the dialog only while it is showing, so a dialog already
							// closed by the user is left alone.
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
								loadingDialog.cancel();
							}

							if (null == respDto) {
								reason = getString(R.string.net_request_err);
								UEManager.onEventEnd("update8", "null");

							} else {
								try {
									reason = TextUtils.isEmpty(respDto.msg) ? getResources()
											.getString(R.string.is_new)
											: respDto.msg;
									if (respDto.code == 0) {
										reason = null;
										if (respDto.data != null) {
											UpdatePojo.Data body = respDto.data;
											if (body != null
													&& body.down_url != null
													&& body.down_url.length() > 10) {
												showNewVersion(body.version,
														body.tips, body.down_url,
														body.forced_flag);
											}
										}
									}
									// Records the end of the update8 event with the response code;
									// null responses record "null" instead.
									UEManager.onEventEnd("update8", respDto.code);
								} catch (Exception e) {
									reason = getString(R.string.net_request_err);
									e.printStackTrace();
								}
							}

							if (reason != null) {
								showToast(reason);
							}

						}

						@Override
						public void onFailed(int errorCode, String reasonDes,
								Object stateCode) {

							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
								loadingDialog.cancel();
							}
							// errorCode -6 gets the net_error toast; every other failure code gets
							// the generic request-error toast.
							if (errorCode == -6) {
								showToast(R.string.net_error);
							} else {
								showToast(R.string.net_request_err);
							}
							UEManager.onEventEnd("update8", "fail");
						}

						@Override
						public void onCancel() {

							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
								loadingDialog.cancel();
							}
							// Cancellation only closes the dialog and records the event end; no
							// toast is shown.
							UEManager.onEventEnd("update8", "cancel");
						}
					}).send();

		}

	}

}
