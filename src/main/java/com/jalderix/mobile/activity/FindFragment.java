/*
 * Builds the discover tab: a grid of entries plus two flipping ad banners. The grid list always
 * starts with two fixed local entries, for meeting and recharge. After them come entries parsed
 * from a JSON array that OtherConfApp keeps. FindAdapter reads listFinds directly. The click
 * listener relies on getItemId returning the position to tell the fixed entries from server ones.
 * The root view is inflated once and reused when the fragment's view is created again.
 */
package com.jalderix.mobile.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalderix.mobile.app.ADManager;
import com.jalderix.mobile.app.DynamicManager;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.app.UEManager;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.base.BaseFragment;
import com.jalderix.mobile.protocol.pojo.DiscoverPojo;
import com.jalderix.mobile.view.AdsViewFliper;
import com.jalderix.mobile.view.MyGridView;
import com.jalderix.yic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现功能
 */
public class FindFragment extends BaseFragment {

	/**
	 * Index 0 is always the meeting entry and index 1 the recharge entry. Server entries start at
	 * index 2.
	 */
	private List<DiscoverPojo> listFinds;
	private FindAdapter mFindAdapter;
	private View rootView;
	private AdsViewFliper adsview;
	private AdsViewFliper adsview2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view can have only one parent, so the kept root is detached from its old container
		// before it is returned again.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.fragment_find, null);
			setTitle(rootView, R.string.tab_find, 0, 0, this);

			TextView tv = (TextView) rootView.findViewById(R.id.tv_reaccount);
			tv.setText(getString(R.string.find_recharge)
					+ UserConfApp.getPhone(getActivity()));

			rootView.findViewById(R.id.bt_recharge).setOnClickListener(this);

			MyGridView gvFind = (MyGridView) rootView
					.findViewById(R.id.gv_find);
			gvFind.setSelector(new ColorDrawable(0));
			gvFind.setOnItemClickListener(itemlis);
			mFindAdapter = new FindAdapter();
			gvFind.setAdapter(mFindAdapter);

			// Runs after the adapter is created, because initData ends by notifying mFindAdapter.
			initData();

			// 顶部的广告

			View adParentTop = rootView.findViewById(R.id.ad_find_top);
			adsview2 = (AdsViewFliper) adParentTop.findViewById(R.id.vf_ads);
			adsview2.initad(ADManager.PAGE_TAB_FIND_TOP, getActivity(), adParentTop);
			Animation animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.scale_show_rightup_leftdown);
			adParentTop.startAnimation(animation);

			View adParent = rootView.findViewById(R.id.ad_find);
			adsview = (AdsViewFliper) adParent.findViewById(R.id.vf_ads);
			adsview.initad(ADManager.PAGE_TAB_FIND, getActivity(), adParent);
		}
		return rootView;
	}

	AdapterView.OnItemClickListener itemlis = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// getItemId returns the position, so ids 0 and 1 are the two fixed entries added first
			// in initData.
			if (id == 0) {
				gotoActivity(MeettingActivity.class);
			} else if (id == 1) {
				gotoActivity(RechargeActivity.class);
				UEManager.onClickEvent("recharge1");
			} else {
				DiscoverPojo fi = listFinds.get(position);
				// URLs that are empty or shorter than 10 characters make the click do nothing and
				// log no event.
				if (!TextUtils.isEmpty(fi.url) && fi.url.length() >= 10) {
					// The type picks the handler: "inner" opens the in-app WebViewActivity with a
					// title, "loadjar" hands off to DynamicManager, and any other type, or none,
					// fires a system ACTION_VIEW.
					if ("inner".equals(fi.type)) {
						Intent intent = new Intent(getActivity(),
								WebViewActivity.class);
						intent.putExtra("url", fi.url);
						intent.putExtra("title_bar", fi.title_bar);
						gotoActivity(intent);
					} else if ("loadjar".equals(fi.type)) {
						DynamicManager.loadjar(view, fi.url);
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(fi.url));
						gotoActivity(intent);
					}
					// The label carries the grid position, e.g. the first server entry logs "po2".
					UEManager.onClickEvent("discovery", "po" + position);
				}
			}

		}
	};

	/**
	 * Rebuilds the list from scratch: the two fixed entries, then every element of the stored
	 * discovery array, in order.
	 */
	private void initData() {
		listFinds = new ArrayList<DiscoverPojo>();
		// 添加“面对面建群”项
		DiscoverPojo fi = new DiscoverPojo();
		fi.iconId = R.drawable.ic_meeting;
		fi.name = getString(R.string.meeting);
		listFinds.add(fi);
		// 添加充值项
		fi = new DiscoverPojo();
		fi.iconId = R.drawable.ic_recharge;
		fi.name = getString(R.string.act_recharge);
		listFinds.add(fi);
		// 添加服务器返回项
		try {
			String discovery = OtherConfApp.getDiscovery(getActivity());
			if (!TextUtils.isEmpty(discovery)) {
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();
				// The stored string must be a JSON array. An object or bad text throws and is
				// caught below.
				JsonArray Jarray = parser.parse(discovery).getAsJsonArray();

				for (JsonElement obj : Jarray) {
					fi = gson.fromJson(obj, DiscoverPojo.class);
					listFinds.add(fi);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mFindAdapter.notifyDataSetChanged();
	}

	// 返回键交由Activity处理
	public boolean onBackPressedFragment() {
		getActivity().onBackPressed();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_recharge:
			gotoActivity(RechargeActivity.class);
			UEManager.onClickEvent("recharge1");
			break;
		}
	}

	class FindAdapter extends BaseAdapter {

		/**
		 * Remote icons are cached in memory and on disk. ic_shop is shown when the icon URL is
		 * empty or loading fails.
		 */
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisk(true).cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.ic_shop)
				.showImageOnFail(R.drawable.ic_shop).build();

		@Override
		public int getCount() {
			return listFinds == null ? 0 : listFinds.size();
		}

		@Override
		public DiscoverPojo getItem(int position) {

			return listFinds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();

				convertView = RelativeLayout.inflate(getActivity(),
						R.layout.item_gridview_find, null);

				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.ivIcon = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				holder.pb = (ProgressBar) convertView
						.findViewById(R.id.progressBar1);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DiscoverPojo fi = getItem(position);
			// 图标
			if (fi.iconId > 0) {
				holder.ivIcon.setImageResource(fi.iconId);
			} else {
				ImageLoader.getInstance().displayImage(fi.icon, holder.ivIcon,
						options);
			}

			holder.tvName.setText(fi.name);

			return convertView;
		}

		class ViewHolder {
			ImageView ivIcon;
			TextView tvName;
			ProgressBar pb;
		}
	}
}
