/*
 * Promotion page with two child pages, account and explanation, switched by two tab labels. select
 * creates each child fragment the first time it is used, then only shows or hides it, and
 * recolours the tabs. The selected index is static so that the static onBack can route the back
 * key to the explanation page. It resets to 0 when the fragment is destroyed.
 */
package com.jalderix.mobile.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalderix.mobile.base.BaseFragment;
import com.jalderix.yic.R;

/**
 * 推广页：推广账户和推广说明两个子页
 */
public class RecommendFragment extends BaseFragment {

	private static final String[] TAGS = { "rcmd_account", "rcmd_explain" };
	/** 当前子页，静态的 onBack() 据此判断 */
	private static int current;
	private Fragment[] pages = new Fragment[2];
	private View[] tabs = new View[2];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 兑换入口要用到提现账户
		if (AccountFragment.bankList == null) {
			AccountFragment.loadBanks(getActivity());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_recommend, container, false);
		setTitle(rootView, R.string.rcmd_title, 0, 0, this);
		tabs[0] = rootView.findViewById(R.id.tv_rcmd_tab_account);
		tabs[1] = rootView.findViewById(R.id.tv_rcmd_tab_explain);
		tabs[0].setOnClickListener(this);
		tabs[1].setOnClickListener(this);
		select(current);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_rcmd_tab_account:
			select(0);
			break;
		case R.id.tv_rcmd_tab_explain:
			select(1);
			break;
		}
	}

	/** 子页只建一次，切换时隐藏/显示 */
	private void select(int index) {
		current = index;
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < pages.length; i++) {
			if (pages[i] == null) {
				// Looks up an existing child by tag first, so after the view is rebuilt the
				// fragments still held by the child manager are reused instead of being added
				// twice.
				pages[i] = fm.findFragmentByTag(TAGS[i]);
			}
			if (i == index) {
				if (pages[i] == null) {
					pages[i] = i == 0 ? new RcmdAccountFragment() : new RcmdExplainFragment();
					ft.add(R.id.fl_rcmd_content, pages[i], TAGS[i]);
				} else {
					ft.show(pages[i]);
				}
			} else if (pages[i] != null) {
				ft.hide(pages[i]);
			}
			((TextView) tabs[i]).setTextColor(i == index ? 0xffff6600 : 0xff666666);
		}
		ft.commit();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Reset so the next instance opens on the account page and onBack stops routing to the
		// explanation page.
		current = 0;
	}

	/**
	 * 返回键：说明页在前台时交给它（网页后退/退出全屏），已处理返回true
	 */
	public static boolean onBack() {
		return current == 1 && RcmdExplainFragment.onBack();
	}
}
