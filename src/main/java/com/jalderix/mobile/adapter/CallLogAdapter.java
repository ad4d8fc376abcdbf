/*
 * Adapts a list of call log entries to list rows. onDataChanged swaps in a new list and asks the
 * list to rebind. getView then reuses or inflates a row, keeps its child views in a ViewHolder
 * stored as the row's tag, and fills in the name, area, repeat count, time and call-type icon from
 * the entry at that position. When an entry has no name, the name found by the contact lookup is
 * written back into the entry, so later binds of the same entry skip the lookup. Any exception
 * while binding is printed, and the row is returned as far as it got.
 */
package com.jalderix.mobile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalderix.mobile.app.ContactManager;
import com.jalderix.mobile.app.LocatHelper;
import com.jalderix.mobile.data.CallLogData;
import com.jalderix.mobile.data.ContactInfo;
import com.jalderix.mobile.util.YXTimeUtil;
import com.jalderix.yic.R;

import java.util.List;

/**
 * 通话记录数据适配器
 */
public class CallLogAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Null until onDataChanged is first called; getCount reports zero rows while it is null.
	 */
	private List<CallLogData> mData;

	public CallLogAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list reference and then triggers a rebind of the visible rows.
	 */
	public void onDataChanged(List<CallLogData> data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public CallLogData getItem(int position) {
		// Returns null instead of throwing when the list is missing, the list is empty or the
		// position is past the end.
		if (mData == null || mData.size() == 0 || position >= mData.size())
			return null;
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	/**
	 * Every row uses the same layout, so all positions report one view type.
	 */
	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_list_calllog, null);
			holder = new ViewHolder();

			holder.itemView = convertView.findViewById(R.id.rlyt_item);
			holder.typeImageView = (ImageView) convertView
					.findViewById(R.id.iv_call_type1);
			holder.nametextview = (TextView) convertView
					.findViewById(R.id.tv_call_name);
			holder.counttextview = (TextView) convertView
					.findViewById(R.id.tv_call_count);
			holder.areatextview = (TextView) convertView
					.findViewById(R.id.tv_call_area);
			holder.timetextview = (TextView) convertView
					.findViewById(R.id.tv_call_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			CallLogData data = mData.get(position);
			// The row's root view carries the bound entry as its tag; it is reset on every bind,
			// so a reused row never points at its previous entry.
			holder.itemView.setTag(data);
			if (TextUtils.isEmpty(data.getName())) {
				ContactInfo ci = ContactManager.getInstance()
						.getContactByPhone(data.getFilterPhone());
				if (ci != null) {
					// Stores the found name on the entry itself, so both the name check below and
					// later binds use it.
					data.setName(ci.displayName);
				}
			}

			String area = LocatHelper.getInstance().getArea(
					data.getFilterPhone());

			// 显示名字
			if (TextUtils.isEmpty(data.getName())) {
				holder.nametextview.setText(data.getDisplayPhone());
			} else {
				holder.nametextview.setText(data.getName());
			}

			// 显示归属地
			if (area == null || area.length() < 4) {
				holder.areatextview.setText(mContext
						.getString(R.string.notarea));
			} else {
				holder.areatextview.setText(area);
			}
			// 显示数量
			int count = data.getRecordCount();
			// A count of 3 shows "(3)"; a count of 1 or less shows a single space.
			holder.counttextview.setText(count > 1 ? "(" + count + ")" : " ");

			// 显示时间
			holder.timetextview.setText(YXTimeUtil.getChatTime2(mContext,
					data.getDateTime()));

			// The default name color is set on every bind before the switch, because a reused row
			// may still carry the missed-call color of its previous entry.
			holder.nametextview.setTextColor(mContext.getResources().getColor(
					R.color.text6_color));
			// 1: 来电, 2: 去电, 3: 未接
			switch (data.getType()) {
			case 1:
				holder.typeImageView.setImageResource(R.drawable.ic_call_in);
				break;
			case 2:
				holder.typeImageView.setImageResource(R.drawable.ic_call_out);
				break;
			case 3:
				holder.typeImageView.setImageResource(R.drawable.ic_call_mis);
				holder.nametextview.setTextColor(mContext.getResources()
						.getColor(R.color.text7_color));
				break;
			// Unknown types fall back to the missed-call icon but keep the default name color.
			default:
				holder.typeImageView.setImageResource(R.drawable.ic_call_mis);
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	View.OnClickListener mClickLis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			}
		}
	};

	public void delCallLog(String phone) {
	}

	/**
	 * Holds the child views found once when the row is inflated, so reused rows skip findViewById.
	 */
	private class ViewHolder {
		View itemView;
		ImageView typeImageView;
		TextView nametextview;
		TextView counttextview;
		TextView areatextview;
		TextView timetextview;
	}

}
