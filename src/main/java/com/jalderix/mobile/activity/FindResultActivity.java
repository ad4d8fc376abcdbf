/*
 * Shows a list of account and password pairs passed in the "data" extra. Each row's stored values
 * are decrypted with RC4 at draw time, using the key from SystemConfApp. The activity finishes at
 * once when the list is missing or empty, so MyAdapter only ever runs on a non-empty list.
 */
package com.jalderix.mobile.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevia.framework.app.AppConfigure;
import com.jalderix.mobile.app.SystemConfApp;
import com.jalderix.mobile.protocol.pojo.UserInfo;
import com.jalderix.mobile.util.Encrypt;
import com.jalderix.yic.R;

import java.util.ArrayList;

/**
 * 在屏幕上显示查找到的账号和密码
 */
public class FindResultActivity extends BaseActivity {
	private ArrayList<UserInfo> users;// 返回的用户信息
	private MyAdapter adapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findresult);
		setTitle(R.string.find_title, R.drawable.ic_back, 0, this);

		ListView listView = (ListView) findViewById(R.id.lv_find);
		// The extra is expected to be an ArrayList of UserInfo. Any other serializable value fails
		// at the cast.
		users = (ArrayList<UserInfo>) getIntent().getSerializableExtra("data");

		if (null != users && users.size() > 0) {
			adapter = new MyAdapter();
			listView.setAdapter(adapter);
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// The only click source registered is the title bar, so any click closes the screen.
		finish();
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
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
				convertView = RelativeLayout.inflate(FindResultActivity.this,
						R.layout.item_list_find, null);
				holder.tvAct = (TextView) convertView.findViewById(R.id.tv_act);
				holder.tvPwd = (TextView) convertView.findViewById(R.id.tv_pwd);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			UserInfo info = users.get(position);
			// The key is fetched again for every row drawn. The same key decrypts both uid and
			// pwd.
			String key = SystemConfApp.getPwdKey(AppConfigure.getAppContext());
			try {
				holder.tvAct.setText(Encrypt.decry_RC4(info.uid, key));
				holder.tvPwd.setText(Encrypt.decry_RC4(info.pwd, key));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	class ViewHolder {
		TextView tvAct;
		TextView tvPwd;
	}
}
