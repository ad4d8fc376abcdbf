/*
 * Shows one contact, passed as a ContactInfo in extra_name_contact_info: its photo or a default
 * head, its name, and one two-line row per number with the area under it. Tapping a row writes
 * that number into the ContactInfo's displayPhone and starts CallWaitActivity with the whole
 * object under the key "conatct".
 */
package com.jalderix.mobile.activity;

import android.content.ContentUris;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalderix.mobile.app.ContactManager;
import com.jalderix.mobile.app.LocatHelper;
import com.jalderix.mobile.data.ContactInfo;
import com.jalderix.yic.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人详情: name, photo and each number with its area; tapping a number calls it.
 */
public class ContactDetailActivity extends BaseActivity {
	private ContactInfo mInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_detail);
		setTitle(R.string.contact_detail_title, R.drawable.ic_back, 0, this);
		mInfo = (ContactInfo) getIntent().getSerializableExtra("extra_name_contact_info");
		// The index picks the default head. It is shown alone when there is no photo, and as the
		// fallback when the photo is missing or fails to load.
		int head = ContactManager.getInstance().getDefaultHead(getIntent().getIntExtra("extra_name_contact_index", 0));

		ImageView ivHead = (ImageView) findViewById(R.id.iv_head);
		// A photoId above 0 loads the picture through the contact's content URI, built from
		// mInfo.id parsed as a long.
		if (mInfo.photoId > 0) {
			String uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(mInfo.id)).toString();
			ImageLoader.getInstance().displayImage(uri, ivHead,
					new DisplayImageOptions.Builder().showImageForEmptyUri(head).showImageOnFail(head).build());
		} else {
			ivHead.setImageResource(head);
		}
		((TextView) findViewById(R.id.tv_name)).setText(mInfo.displayName);

		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String phone : mInfo.phones) {
			Map<String, String> row = new HashMap<String, String>();
			String area = LocatHelper.getInstance().getArea(phone);
			row.put("phone", phone);
			// Same rule as the call log: a missing area or one shorter than 4 characters shows
			// notarea.
			row.put("area", area == null || area.length() < 4 ? getString(R.string.notarea) : area);
			rows.add(row);
		}
		ListView lvPhones = (ListView) findViewById(R.id.lv_phones);
		// simple_list_item_2 puts each row's phone entry in text1 and its area entry in text2.
		lvPhones.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[]{"phone", "area"}, new int[]{android.R.id.text1, android.R.id.text2}));
		lvPhones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are built in the order of mInfo.phones, so position names the number that
				// was tapped. It is written into mInfo before the object is sent.
				mInfo.displayPhone = mInfo.phones.get(position);
				Intent intent = new Intent(ContactDetailActivity.this, CallWaitActivity.class);
				intent.putExtra("conatct", mInfo);
				gotoActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the back icon is handled; setTitle wires it to this listener.
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		}
	}
}
