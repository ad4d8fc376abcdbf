/*
 * Shows a finished conference from the "meetData" extra: its date, one two-line row per number in
 * its comma-separated phones, and a button that opens MeettingActivity with the same conference so
 * its numbers come preselected.
 */
package com.jalderix.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalderix.mobile.app.ContactManager;
import com.jalderix.mobile.data.Confrence;
import com.jalderix.mobile.data.ContactInfo;
import com.jalderix.mobile.util.DateUtil;
import com.jalderix.yic.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会议详情: when it was held, its members, and meeting again with them.
 */
public class MeetDetialActivity extends BaseActivity {
	private Confrence mMeet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meet_detial);
		setTitle(R.string.meet_detail_title, R.drawable.ic_back, 0, this);
		mMeet = (Confrence) getIntent().getSerializableExtra("meetData");
		((TextView) findViewById(R.id.tv_meet_date)).setText(getString(R.string.meet_date, DateUtil.dfCallLog(mMeet.date.longValue())));

		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// Each number becomes one row, and a number with no matching contact shows itself as the
		// name. For phones "A,B" where only A is a contact, the rows are (A's display name, A) and
		// (B, B).
		for (String phone : mMeet.phones.split(",")) {
			ContactInfo info = ContactManager.getInstance().getContactByPhone(phone);
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", info != null ? info.displayName : phone);
			row.put("phone", phone);
			rows.add(row);
		}
		((ListView) findViewById(R.id.lv_members)).setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[]{"name", "phone"}, new int[]{android.R.id.text1, android.R.id.text2}));
		findViewById(R.id.bt_meet_again).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_meet_again:
			Intent intent = new Intent(this, MeettingActivity.class);
			intent.putExtra("meetData", mMeet);
			gotoActivity(intent);
			// Closes the detail screen, so going back from the new meeting does not return to it.
			finish();
			break;
		case R.id.iv_title_left:
			finish();
			break;
		}
	}
}
