/*
 * Data-recharge screen that lists the packages for the carrier of the phone number being typed.
 * initFlowGoods calls initISP first to derive ispType from the first three digits. It then parses
 * the stored JSON array and keeps only goods whose isp matches. The text watcher repeats this each
 * time the number has at least three characters. Picking a row checks the number and passes the
 * chosen package to RechargeWayActivity.
 */
package com.jalderix.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.app.UEManager;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.protocol.pojo.ConfPojo;
import com.jalderix.mobile.util.PhoneUtil;
import com.jalderix.yic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 流量充值
 */
public class FlowActivity extends BaseActivity {
	private EditText etPhone;
	private TextView ispTextView;
	private FlowGoodsAdapter flowAdapter;
	/**
	 * Replaced with a new filtered list on each successful initFlowGoods. The adapter reads this
	 * field directly.
	 */
	private List<ConfPojo.FlowGoods> mFlowGoods = new ArrayList<ConfPojo.FlowGoods>();
	/**
	 * Empty until initISP runs, so goods are filtered only after a number of three or more
	 * characters is present.
	 */
	private String ispType = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow);
		setTitle(R.string.flow_recharge, R.drawable.ic_back, 0, this);

		etPhone = (EditText) findViewById(R.id.et_phone);
		etPhone.setText(UserConfApp.getPhone(this));
		etPhone.addTextChangedListener(mTextWatcher);
		// Puts the cursor after the prefilled number.
		etPhone.setSelection(etPhone.length());

		ispTextView = (TextView) findViewById(R.id.tv_isp);
		ListView lvFlow = (ListView) findViewById(R.id.lv_flow_item);
		flowAdapter = new FlowGoodsAdapter();
		lvFlow.setAdapter(flowAdapter);
		lvFlow.setOnItemClickListener(listener);
		initFlowGoods();
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The number is checked when the row is tapped. The list itself was filtered from its
			// first three digits only.
			if (PhoneUtil.isMobilePhone(etPhone.getText().toString())) {
				ConfPojo.FlowGoods currFlowGoods = mFlowGoods.get(position);
				Intent intc = new Intent(FlowActivity.this,
						RechargeWayActivity.class);
				intc.putExtra("goodsid", currFlowGoods.goodsid);
				// Prices are held in cents, e.g. 1000 is passed as 10.0.
				intc.putExtra("money", currFlowGoods.price / 100.0);
				intc.putExtra("detail", currFlowGoods.des);
				intc.putExtra("paytype", currFlowGoods.paytype);
				intc.putExtra("account", etPhone.getText().toString());
				intc.putExtra("isflow", true);
				gotoActivity(intc);

				// The label joins carrier and raw price, e.g. "cmcc" and 1000 give "cmcc1000".
				UEManager.onClickEvent("flow2", currFlowGoods.isp
						+ currFlowGoods.price);
			} else {
				showToast(R.string.login_phone_pro);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;

		}
	}

	private void initFlowGoods() {
		try {
			String flowGoodsData = OtherConfApp.getFlowGoods(this);
			// With no stored data, the current list and ispType are left unchanged.
			if (!TextUtils.isEmpty(flowGoodsData)) {
				// ispType must be set before the loop, because the filter compares against it.
				initISP();
				mFlowGoods = new ArrayList<ConfPojo.FlowGoods>();
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();
				JsonArray Jarray = parser.parse(flowGoodsData).getAsJsonArray();
				for (JsonElement obj : Jarray) {
					ConfPojo.FlowGoods flowGoods = gson.fromJson(obj,
							ConfPojo.FlowGoods.class);
					if (ispType.equals(flowGoods.isp)) {
						mFlowGoods.add(flowGoods);
					}
				}

				flowAdapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private final class Holder {
		public TextView tvPrice, tvName;
	}

	private void initISP() {
		String phone = etPhone.getText().toString();
		// Only the three-digit prefix decides the carrier. For an unmatched code, ispType is still
		// updated but the label keeps its previous text.
		if (!TextUtils.isEmpty(phone) && phone.length() >= 3) {
			ispType = PhoneUtil.checkISP(phone.substring(0, 3));
			if ("cu".equals(ispType)) {
				ispTextView.setText(R.string.cu);
			} else if ("ct".equals(ispType)) {
				ispTextView.setText(R.string.ct);
			} else if ("cmcc".equals(ispType)) {
				ispTextView.setText(R.string.cmcc);
			}
		} else {
			ispTextView.setText("");
		}

	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Every edit at three or more characters reparses the whole stored array. Shorter
			// input clears only the label, while the shown list and ispType remain.
			if (s.toString().length() >= 3) {
				initFlowGoods();
			} else if (s.toString().length() < 3) {
				ispTextView.setText("");
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	class FlowGoodsAdapter extends BaseAdapter {

		public int getCount() {
			return mFlowGoods == null ? 0 : mFlowGoods.size();
		}

		public ConfPojo.FlowGoods getItem(int position) {
			return mFlowGoods.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder viewHolder;
			if (convertView == null) {
				viewHolder = new Holder();
				convertView = RelativeLayout.inflate(FlowActivity.this,
						R.layout.item_list_flow, null);

				viewHolder.tvPrice = (TextView) convertView
						.findViewById(R.id.tv_flow_price);
				viewHolder.tvName = (TextView) convertView
						.findViewById(R.id.tv_flow_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (Holder) convertView.getTag();
			}

			ConfPojo.FlowGoods f = getItem(position);
			// Shows cents as currency, e.g. 1500 becomes "￥15.0".
			viewHolder.tvPrice.setText("￥" + f.price / 100.0);
			viewHolder.tvName.setText(f.name);

			// Rows alternate between two price backgrounds by even and odd position.
			if (position % 2 == 0) {
				viewHolder.tvPrice.setBackgroundResource(R.drawable.bg_money1);
			} else {
				viewHolder.tvPrice.setBackgroundResource(R.drawable.bg_money2);
			}

			return convertView;
		}

	}
}
