/*
 * Adapts the individual call records of one call log entry to list rows, showing at most 50 of
 * them. The record list comes from the constructor or from onRecordsChanged. getView inflates or
 * reuses a row and fetches its child views through a per-row SparseArray cache. It then sets the
 * padding, time, type icon and duration from the record at that position.
 */
package com.jalderix.mobile.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevia.framework.util.AndroidUtil;
import com.jalderix.mobile.data.CallLogData;
import com.jalderix.mobile.util.DateUtil;
import com.jalderix.mobile.util.YXTimeUtil;
import com.jalderix.yic.R;

import java.util.List;

/**
 * 通话记录详情适配器
 */
public class CalllogDetailAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mFlater;
	private List<CallLogData.Record> mRecords;
	/**
	 * Pixel paddings converted once in the constructor from 15, 10 and 6 dp.
	 */
	private int mPadding1, mPadding2, mPadding3;

	public CalllogDetailAdapter(Context context, List<CallLogData.Record> records) {
		mFlater = LayoutInflater.from(context);
		mRecords = records;
		mContext = context;
		mPadding1 = AndroidUtil.dip2px(context, 15);
		mPadding2 = AndroidUtil.dip2px(context, 10);
		mPadding3 = AndroidUtil.dip2px(context, 6);
	}

	/**
	 * Replaces the list reference only.
	 */
	public void onRecordsChanged(List<CallLogData.Record> data) {
		mRecords = data;
	}

	@Override
	public int getCount() {
		// Caps the row count at 50, so 80 records give 50 rows and 12 records give 12.
		return mRecords.size() <= 50 ? mRecords.size() : 50;
	}

	@Override
	public Object getItem(int position) {
		return mRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mFlater.inflate(
					R.layout.item_list_calllog_record, null);
		}
		View rlItem = ViewHolder.get(convertView, R.id.rl_item);
		TextView tvTime = ViewHolder.get(convertView, R.id.tv_record_time);
		ImageView ivState = ViewHolder.get(convertView, R.id.iv_record_state);
		TextView tvDuration = ViewHolder.get(convertView, R.id.tv_record_duration);

		try {
			// A lone record gets 10 dp of vertical padding and two or more records get 6 dp, with
			// 15 dp on the sides in both cases.
			if(mRecords.size()==1){
				rlItem.setPadding(mPadding1,mPadding2,mPadding1,mPadding2);
			}else{
				rlItem.setPadding(mPadding1,mPadding3,mPadding1,mPadding3);
			}

			CallLogData.Record record = mRecords.get(position);
			tvTime.setText(YXTimeUtil.getChatTime2(mContext,record.time));

			// 1: 来电, 2: 去电, 3: 未接
			switch (record.type) {
			case 1:
				ivState.setImageResource(R.drawable.ic_call_in);
				break;
			case 2:
				ivState.setImageResource(R.drawable.ic_call_out);
				break;
			case 3:
				ivState.setImageResource(R.drawable.ic_call_mis);
				break;
			default:
				ivState.setImageResource(R.drawable.ic_call_mis);
				break;
			}

			String duration = DateUtil.formatMiss2(record.duration);
			// A zero duration, formatted as 00:00:00, is replaced by a fixed label instead of the
			// time.
			if(duration.equals("00:00:00")){
				tvDuration.setText("未接通");
			}else{
				tvDuration.setText(duration);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private static class ViewHolder {
		/**
		 * The row's tag holds a SparseArray that maps view ids to child views. The first request
		 * for an id runs findViewById and caches the result, and later requests read the cache.
		 * The tag must hold nothing else on these rows, or the cast fails.
		 */
		@SuppressWarnings("unchecked")
		public static <T extends View> T get(View view, int id) {
			SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
			if (viewHolder == null) {
				viewHolder = new SparseArray<View>();
				view.setTag(viewHolder);
			}
			View childView = viewHolder.get(id);
			if (childView == null) {
				childView = view.findViewById(id);
				viewHolder.put(id, childView);
			}
			return (T) childView;
		}
	}
}
