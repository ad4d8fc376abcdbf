/*
 * Hosts the four main tabs (dial, contacts, recommend, account) in a FragmentTabHost, driven by
 * separate tab buttons rather than the host's indicators. Tab clicks, deep links handled by
 * onNewIntent and TabSwitchEvent from NotificationCenter all go through the same button click
 * listener. The dial-pad state travels as DialPadStateEvent, which this activity both publishes
 * and receives. onCreate fires config, ad, user-info and version requests when the network is up.
 * onResume refreshes the new-item badge and guide tips. Back needs two presses within 2300 ms and
 * then moves the task to the background instead of finishing.
 */
package com.jalderix.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.google.gson.Gson;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.app.UEManager;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.data.DialPadStateEvent;
import com.jalderix.mobile.data.TabSwitchEvent;
import com.jalderix.mobile.data.TipInfo;
import com.jalderix.mobile.data.base.BaseEvent;
import com.jalderix.mobile.protocol.AdsConfProtocol;
import com.jalderix.mobile.protocol.ConfProtocol;
import com.jalderix.mobile.protocol.RcmdUserInfoProtocol;
import com.jalderix.mobile.protocol.ServiceMsgProtocol;
import com.jalderix.mobile.protocol.UpdateProtocol;
import com.jalderix.mobile.protocol.pojo.ServiceMsgPojo;
import com.jalderix.mobile.protocol.pojo.SkipPojo;
import com.jalderix.mobile.protocol.pojo.UpdatePojo;
import com.jalderix.mobile.util.SystemUtil;
import com.jalderix.mobile.view.TipView;
import com.jalderix.yic.R;

import java.util.Arrays;
import java.util.List;

public class MainTabActivity extends BaseActivity implements Subscriber<BaseEvent> ,TabHost.OnTabChangeListener{

	/**
	 * These indices are shared by the fragments array, the tab tags and the tabButtons slots, so
	 * all three must keep the same order.
	 */
	public static final int TAB_DIAL = 0;
	public static final int TAB_CONTACT = 1;
	public static final int TAB_RECMD = 2;
	public static final int TAB_ACCOUNT = 3;
	private FragmentTabHost tabHost;
	private View[] tabButtons;
	private boolean mIsDialpadShow = true;
	private View vNewTip;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// the tabs start anew on the dial tab: no tab fragment is restored from the saved state
		super.onCreate(null);
		setContentView(R.layout.activity_tab_main);
		vNewTip = findViewById(R.id.iv_more_new);
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		for (int i = 0; i < fragments.length; i++) {
			// Each tab gets an empty View as its indicator and its index as its tag, because the
			// visible tab bar is made of the separate buttons below.
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(String.valueOf(i)).setIndicator(new View(this));
			tabHost.addTab(tabSpec, fragments[i], null);
		}
		tabHost.setOnTabChangedListener(this);
		tabButtons = new View[fragments.length];
		tabButtons[TAB_DIAL] = findViewById(R.id.tv_dial);
		tabButtons[TAB_CONTACT] = findViewById(R.id.tv_contact);
		tabButtons[TAB_RECMD] = findViewById(R.id.tv_recmd);
		tabButtons[TAB_ACCOUNT] = findViewById(R.id.tv_account);
		for (View b : tabButtons) {
			b.setOnClickListener(tabClickListener);
			b.setSelected(false);
		}
		tabButtons[TAB_DIAL].setSelected(true);
		tabHost.setCurrentTab(TAB_DIAL);
		// mCurrentSelected is static, so it is reset here to match the dial tab just selected.
		mCurrentSelected = R.id.tv_dial;
		// Both subscriptions are removed in onDestroy. Without that, the center would keep calling
		// this destroyed activity.
		NotificationCenter.defaultCenter().subscriber(DialPadStateEvent.class, this);
		NotificationCenter.defaultCenter().subscriber(TabSwitchEvent.class, this);
		// The launch intent is handled only after tabButtons is filled, because deep links call
		// performClick on those buttons.
		onNewIntent(getIntent());
		// All startup requests are skipped when offline. They pass null callbacks, so their
		// results are not handled here, and ConfProtocol is sent only when an account exists.
		if (SystemUtil.isNetworkAvailable()) {
			if (UserConfApp.hasAccount(this)) {
				new ConfProtocol(UserConfApp.getUid(this), null).send();
			}
			new RcmdUserInfoProtocol(UserConfApp.getUid(this),UserConfApp.getPwd(this), null).send();
			new AdsConfProtocol(UserConfApp.getUid(this), null).send();
			checkVersion();
		}
	}

	private Class<?>[] fragments = {
			DialFragment.class,
			ContactFragment.class,
			RecommendFragment.class,
			AccountFragment.class
	};
	
	View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tapping the tab that is already selected toggles the dial pad if it is the dial tab,
			// and does nothing on the other tabs.
			if (v.getId() == mCurrentSelected) {
				if(mCurrentSelected == R.id.tv_dial){
					dailpadShow(!mIsDialpadShow);
				}
			}else{
				mCurrentSelected = v.getId();
				switch (v.getId()) {
				case R.id.tv_dial:
					tabHost.setCurrentTab(TAB_DIAL);
					// Returning to the dial tab always shows the pad again, whatever state it was
					// left in.
					dailpadShow(true);
					break;
				case R.id.tv_contact:
					tabHost.setCurrentTab(TAB_CONTACT);
					break;
				case R.id.tv_recmd:
					tabHost.setCurrentTab(TAB_RECMD);
					break;
				case R.id.tv_account:
					tabHost.setCurrentTab(TAB_ACCOUNT);
					break;
				}
				for (View b : tabButtons) {
					b.setSelected(b.getId() == v.getId());
				}
			}
		}
	};
	
	/**
	 * Being static, this survives across instances in the same process, which is why onCreate sets
	 * it again.
	 */
	private static int mCurrentSelected = R.id.tv_dial;

	/** Screens a deep link may open by name: the flow recharge, and the entries the dial and account tabs open without extras. */
	private static final List<String> LINK_SCREENS = Arrays.asList("FlowActivity", "RechargeActivity",
			"MeettingActivity", "DialSetActivity", "RcmdInfoActivity", "AboutActivity");

	/**
	 * Updates the dial button icon, then publishes the state. This activity is itself subscribed,
	 * so onEvent gets the same event too, and fragments listening for it can react.
	 */
	void dailpadShow(boolean isShow){
		mIsDialpadShow = isShow;
		TextView tv = (TextView) tabButtons[TAB_DIAL];
		if(mIsDialpadShow)
			tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sl_tab_dial_show, 0, 0);
		else 
			tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sl_tab_dial_gone, 0, 0);

		DialPadStateEvent event = new DialPadStateEvent();
		event.dialpadState = mIsDialpadShow;
		NotificationCenter.defaultCenter().publish(event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			String scheme = intent.getScheme();
			// Intents without this exact scheme are ignored, including the normal launcher intent.
			if (!"deyxzqcallyic".equals(scheme)) {
				return;
			}
			String classname = intent.getDataString();
			if (classname != null) {
				// Everything after "data/" is kept. If "data/" is absent, indexOf gives -1 and the
				// cut starts at index 4.
				classname = classname.substring(classname.indexOf("data/") + 5);
				if (classname.startsWith("skip")) {
					try {
						// The query is turned into JSON by text substitution. For example,
						// "skip?classname=WebViewActivity&video=abc" becomes
						// {"classname":"WebViewActivity","video":"abc"}.
						classname = classname.substring(classname
								.indexOf("skip?") + 5);
						classname = classname.replaceAll("=", "\":\"");
						classname = classname.replaceAll("&", "\",\"");
						classname = "{\"" + classname + "\"}";
						SkipPojo sd = new Gson().fromJson(classname,SkipPojo.class);
						// Tab names are routed through performClick, so they behave exactly like a
						// tap, including the dial-pad toggle when dial is already current.
						if (!TextUtils.isEmpty(sd.classname)) {
							if (sd.classname
									.equals(DialFragment.class.getSimpleName())) {
								tabButtons[TAB_DIAL].performClick();
							} else if(sd.classname
									.equals(ContactFragment.class.getSimpleName())) {
								tabButtons[TAB_CONTACT].performClick();
							}else if(sd.classname
									.equals(RecommendFragment.class.getSimpleName())) {
								tabButtons[TAB_RECMD].performClick();
							}else if (sd.classname
									.equals(AccountFragment.class.getSimpleName())) {
								tabButtons[TAB_ACCOUNT].performClick();
							}else if (sd.classname
									.equals(WebViewActivity.class.getSimpleName())) {
								Intent intent2 = new Intent();
								intent2.setClass(this, WebViewActivity.class);
								// For WebViewActivity, the video field of the link is passed on as
								// the page url.
								intent2.putExtra("url", sd.video);
								gotoActivity(intent2);
							}else if (LINK_SCREENS.contains(sd.classname)) {
								gotoActivity(Class.forName(getPackageName()
										+ ".activity." + sd.classname));
								if ("FlowActivity".equals(sd.classname)) {
									UEManager.onClickEvent("flow1");
								}
							}
						}
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onEvent(BaseEvent event) {
		// Incoming dial-pad events only update the icon and do not publish again, so there is no
		// loop with dailpadShow.
		if (event instanceof DialPadStateEvent) {
			boolean state = ((DialPadStateEvent)event).dialpadState;
			mIsDialpadShow = state;
			TextView tv = (TextView) tabButtons[TAB_DIAL];
			if(mIsDialpadShow)
				tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sl_tab_dial_show, 0, 0);
			else 
				tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sl_tab_dial_gone, 0, 0);

		}else if (event instanceof TabSwitchEvent) {
			int tabIndex = ((TabSwitchEvent)event).tabIndex;
			// An index outside the four tab constants is ignored.
			switch (tabIndex) {
			case TAB_DIAL:
				tabButtons[TAB_DIAL].performClick();
				break;
			case TAB_CONTACT:
				tabButtons[TAB_CONTACT].performClick();
				break;
			case TAB_RECMD:
				tabButtons[TAB_RECMD].performClick();
				break;
			case TAB_ACCOUNT:
				tabButtons[TAB_ACCOUNT].performClick();
				break;
			}
		}
		
	}

	@Override
	public void onTabChanged(String tabId) {
		
	}

	/**
	 * This holds the event time of the last back press that showed the exit toast.
	 */
	long time = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While either guide is still active (not -1), back is consumed and does nothing.
			if (OtherConfApp.getGuide(this) == -1
					&& OtherConfApp.getPullGuide(this) == -1) {
				// The recommend fragment gets the first chance to handle back, and a true result
				// ends the handling there.
				if (mCurrentSelected == R.id.tv_recmd
						&& RecommendFragment.onBack()) {
				} else if (event.getEventTime() - time < 2300) {
					moveTaskToBack(true);
				} else {
					Toast.makeText(this, getString(R.string.exit_tip),
							Toast.LENGTH_SHORT).show();
					time = event.getEventTime();
				}
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	@Override
	protected void onDestroy() {
		NotificationCenter.defaultCenter().unsubscribe(DialPadStateEvent.class, this);
		NotificationCenter.defaultCenter().unsubscribe(TabSwitchEvent.class, this);
		// tipView is static, so it is cleared here to avoid holding this activity's views after it
		// is destroyed.
		tipView = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		vNewTip.setVisibility(OtherConfApp.haveNewNotice(this) || OtherConfApp.haveNewVersion() ? View.VISIBLE : View.GONE);
		// swithcLogin is set by LoginActivity after a successful login, and it triggers a refresh
		// of user info and bank data.
		if (OtherConfApp.swithcLogin) {
			new RcmdUserInfoProtocol(UserConfApp.getUid(this),UserConfApp.getPwd(this), null).send();
			AccountFragment.loadBanks(this);
		}
		initGuide();
	}

	public static TipView tipView;

	/**
	 * 引导
	 */
	private void initGuide() {
		int guide = OtherConfApp.getGuide(this);
		// A tip is built only for guide values 0, 1, 2 and 10. If only the pull guide is pending,
		// the view is fetched and tagged but no tip is started.
		if (guide != -1 || OtherConfApp.getPullGuide(this) != -1) {
			tipView = (TipView) findViewById(R.id.tip_recharge1);
			// An already visible tip is left alone, so each resume does not restart it.
			if (tipView.getVisibility() == View.VISIBLE) {
				return;
			}
			tipView.setTag(true);
			if (guide == 0) {
				tipView.init(new TipInfo(findViewById(R.id.tip_goal_r),
						TipView.Page.RECHARGE_1, getString(R.string.tip_recharge1),
						null));
			}else if (guide == 1) {
				tipView.init(new TipInfo(tabButtons[TAB_ACCOUNT],
						TipView.Page.ZQ_1, getString(R.string.tip_zq1), null));
			}else if (guide == 2) {
				tipView.init(new TipInfo(findViewById(R.id.tv_dial),
						TipView.Page.RECHARGE_1, getString(R.string.tip_recharge1),
						null));
			}else if (guide == 10) {
				tipView.init(new TipInfo(findViewById(R.id.tip_goal_r),
						TipView.Page.TIP_1, getString(R.string.tip_recharge1),
						null));
			}
		} 
	}

	private void queryMsg() {
		new ServiceMsgProtocol(UserConfApp.getUid(this),
				OtherConfApp.getSMGLastTime(this),
				new IProviderCallback<ServiceMsgPojo>() {
					@Override
					public void onSuccess(ServiceMsgPojo pojo) {
						if (pojo != null&& pojo.code == 0 && pojo.service_msg != null&& pojo.service_msg.size() > 0) {
							vNewTip.setVisibility(View.VISIBLE);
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

	private void checkVersion() {
		new UpdateProtocol(UserConfApp.getUid(this),
				new IProviderCallback<UpdatePojo>() {

					@Override
					public void onSuccess(UpdatePojo obj) {
						{
							try {
								if (obj != null && obj.code == 0
										&& obj.data != null) {
									UpdatePojo.Data data = obj.data;
									// The update prompt and badge appear only when down_url is
									// longer than 10 characters. Any exception while handling the
									// response is logged and otherwise ignored.
									if (data != null && data.down_url != null
											&& data.down_url.length() > 10) {
										showNewVersion(data.version,
												data.tips, data.down_url,
												data.forced_flag);
										vNewTip.setVisibility(View.VISIBLE);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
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
}
