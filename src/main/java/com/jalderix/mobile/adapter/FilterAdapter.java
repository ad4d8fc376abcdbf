/*
 * Shows a flat list of search results: onDataChanged swaps in the given list and refreshes, and
 * getView binds each contact's photo or a position-based default head, then name and phone,
 * passing the search key to setShortText on whichever field the search matched.
 */
package com.jalderix.mobile.adapter;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalderix.mobile.app.ContactManager;
import com.jalderix.mobile.data.ContactInfo;
import com.jalderix.mobile.view.ColorTextView;
import com.jalderix.mobile.view.RoundedImageView;
import com.jalderix.yic.R;

import java.util.List;

public class FilterAdapter extends BaseAdapter {
	private List<ContactInfo> mListData;

	DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
			.showImageForEmptyUri(R.drawable.ic_direct_photo)
			.showImageOnFail(R.drawable.ic_direct_photo).build();




	public void onDataChanged(List<ContactInfo> infos) {
		// Keeps the caller's list itself, so later changes the caller makes to it are seen on the
		// next refresh.
		this.mListData = infos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// No list yet means an empty view.
		return mListData == null ? 0 : mListData.size();
	}

	@Override
	public ContactInfo getItem(int location) {
		return mListData.get(location);
	}

	@Override
	public long getItemId(int location) {
		return location;
	}


	private class ViewHolder {
		RoundedImageView ivHead;
		ColorTextView nameTextView;
		ColorTextView phoneTextView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_list_filter, null);
			holder = new ViewHolder();
			holder.ivHead = (RoundedImageView) convertView.findViewById(R.id.iv_head);
			holder.nameTextView = (ColorTextView) convertView.findViewById(R.id.tv_filter_name);
			holder.phoneTextView = (ColorTextView) convertView.findViewById(R.id.tv_filter_phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ContactInfo info = getItem(position);

		try {

				// The photo comes from the contact URI built from id parsed as a long; otherwise a
				// default head is picked by position.
				if (info.photoId > 0) {
					Uri contactUri = ContentUris
							.withAppendedId(
									ContactsContract.Contacts.CONTENT_URI,
									Long.parseLong(info.id));
					ImageLoader.getInstance().displayImage(contactUri.toString(),holder.ivHead,
							options);



				} else {
					holder.ivHead
							.setImageResource(ContactManager.getInstance()
									.getDefaultHead(position));
				}


			// Each listed case sets both text fields, so a recycled row does not keep old text;
			// only the matched field goes through setShortText.
			switch (info.searchType) {
			case SearchByNull:
				holder.nameTextView.setText(info.displayName);
				holder.phoneTextView.setText(info.displayPhone);
				break;
			case SearchByName:
				holder.nameTextView.setShortText(info.displayName,
						info.searchKey);
				holder.phoneTextView.setText(info.displayPhone);
				break;
			case SearchByPhoneNumber:
				holder.nameTextView.setText(info.displayName);
				holder.phoneTextView.setShortText(info.displayPhone,
						info.searchKey);
				break;
			}

		} catch (Exception e) {
			// Any exception is printed, and the row is returned partly bound.
			e.printStackTrace();
		}
		return convertView;
	}

}
