/*
 * Shows the calls with one number from the CallLogData passed in extra_calllog_name: head picture,
 * name, number, area, a record list, and buttons to call again or add the number to contacts. The
 * screen subscribes to CallLogManager in onCreate and unsubscribes in onDestroy. Each event swaps
 * the adapter's records for the current ones of the matching log entry.
 */
package com.jalderix.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevia.framework.notification.Subscriber;
import com.jalderix.mobile.adapter.CalllogDetailAdapter;
import com.jalderix.mobile.app.ADManager;
import com.jalderix.mobile.app.CallLogManager;
import com.jalderix.mobile.app.ContactManager;
import com.jalderix.mobile.app.LocatHelper;
import com.jalderix.mobile.data.CallLogData;
import com.jalderix.mobile.data.base.BaseEvent;
import com.jalderix.mobile.view.AdsViewFliper;
import com.jalderix.yic.R;

/**
 * 通话记录详情: the calls with one number, call again, add to contacts.
 */
public class CalllogDetailActivity extends BaseActivity implements Subscriber<BaseEvent> {
	private CallLogData mData;
	private CalllogDetailAdapter mAdapter;
	private AdsViewFliper mAdsView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calllog_detail);
		setTitle(R.string.calllog_detail_title, R.drawable.ic_back, 0, this);
		// The extra must be present, since every later step reads mData without a null check.
		mData = (CallLogData) getIntent().getSerializableExtra("extra_calllog_name");
		// Only chooses the default head picture; 0 when absent.
		int index = getIntent().getIntExtra("extra_calllog_index", 0);

		((ImageView) findViewById(R.id.iv_head)).setImageResource(ContactManager.getInstance().getDefaultHead(index));
		((TextView) findViewById(R.id.tv_name)).setText(TextUtils.isEmpty(mData.getName()) ? mData.getDisplayPhone() : mData.getName());
		((TextView) findViewById(R.id.tv_phone)).setText(mData.getDisplayPhone());
		// An area missing or shorter than 4 characters shows the notarea text instead.
		String area = LocatHelper.getInstance().getArea(mData.getFilterPhone());
		((TextView) findViewById(R.id.tv_area)).setText(area == null || area.length() < 4 ? getString(R.string.notarea) : area);

		mAdapter = new CalllogDetailAdapter(this, mData.getRecords());
		((ListView) findViewById(R.id.lv_records)).setAdapter(mAdapter);
		findViewById(R.id.tv_call).setOnClickListener(this);
		findViewById(R.id.tv_add_contact).setOnClickListener(this);

		mAdsView = (AdsViewFliper) findViewById(R.id.vf_ads);
		mAdsView.initad(ADManager.PAGE_CALLLOG_DETAIL, this, findViewById(R.id.ll_ad));
		CallLogManager.getInstance().subscriber(this);
	}

	@Override
	public void onEvent(BaseEvent event) {
		// the log changed (e.g. a call made from here): take this number's fresh records
		for (CallLogData d : CallLogManager.getInstance().getCallLogData()) {
			// Entries are matched by filtered number. The first match replaces the records; no
			// match leaves the list unchanged.
			if (mData.getFilterPhone().equals(d.getFilterPhone())) {
				mAdapter.onRecordsChanged(d.getRecords());
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_call:
			Intent intent = new Intent(this, CallWaitActivity.class);
			// The filtered number is passed under the key "phone".
			intent.putExtra("phone", mData.getFilterPhone());
			gotoActivity(intent);
			break;
		case R.id.tv_add_contact:
			// Opens contact creation with this number and an empty name.
			ContactManager.addNewContact(this, mData.getFilterPhone(), "");
			break;
		case R.id.iv_title_left:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Unsubscribed before the views go, so a later log event cannot update the adapter of a
		// destroyed screen.
		CallLogManager.getInstance().unsubscriber(this);
		mAdsView.onDestroy();
		super.onDestroy();
	}
}
