/*
 * Adapts a contact list to rows with letter headers and a jump index. onDataChanged wraps each
 * contact in a ViewItem and marks the first contact of each run of equal alpha values as a header
 * row. It also records that row's position under its letter, which getAlphaIndexed later returns.
 * getView shows or hides the header, the dividers and the phone line according to the item type
 * and to whether setSearchMode got a non-empty key. It then loads a photo or a default head and
 * passes the search key to the matched field. Exceptions during photo or text binding are printed,
 * and the row is returned as bound so far.
 */
package com.jalderix.mobile.adapter;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalderix.mobile.app.ContactManager;
import com.jalderix.mobile.data.ContactInfo;
import com.jalderix.mobile.view.ColorTextView;
import com.jalderix.mobile.view.RoundedImageView;
import com.jalderix.yic.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactAdapter extends BaseAdapter {

	private ArrayList<ViewItem> mItems;
	
	private boolean mIsSearch;
	/**
	 * Maps each letter to the row position of the first contact under it; it is cleared and
	 * rebuilt on each onDataChanged.
	 */
	private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();

    /**
     * Photos are cached in memory and on disk, and the default head drawable is shown when the URI
     * is empty or loading fails.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .showImageForEmptyUri(R.drawable.ic_direct_photo)
            .showImageOnFail(R.drawable.ic_direct_photo)
            .build();

    public void onDataChanged(List<ContactInfo> list) {

        mItems = new ArrayList<ViewItem>();
        alphaIndexer.clear();
        // Starts as a space, so a first contact whose alpha is also a space gets no header.
        char temp = ' ';
        int len = list.size();
        for (int i = 0; i < len; i++) {
            ContactInfo info = list.get(i);
            ViewItem item;
            // Grouping relies on contacts with the same letter being adjacent. For alphas A, A, B
            // the items are header, plain, header, and the index holds A at 0 and B at 2. A letter
            // that reappears later gets another header, and its index entry moves to that later
            // position.
            if (info.alpha != temp) {
                alphaIndexer.put(String.valueOf(info.alpha), i);
                temp = info.alpha;
                item = new ViewItem(info, ViewItem.TYPE_ALPHA);
            } else {
                item = new ViewItem(info, ViewItem.TYPE_INFO);
            }
            mItems.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Only sets the flag; rows pick it up on their next bind.
     */
    public void setSearchMode(String searchKey) {
		mIsSearch = !TextUtils.isEmpty(searchKey);
	}

	public int getAlphaIndexed(String alpha) {
		if (alphaIndexer != null) {
			if (alphaIndexer.containsKey(alpha)) {
				return alphaIndexer.get(alpha);
			}
		}
		// Returns -10 for a letter with no contacts, so callers can tell a miss from a real
		// position.
		return -10;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public ContactInfo getItem(int position) {
		return mItems.get(position).info;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_contact, null);
			holder = new ViewHolder();
			holder.alphaTextView = (TextView) convertView.findViewById(R.id.tv_letter);
			holder.lineLetter =  convertView.findViewById(R.id.line_letter);
			holder.lineList = convertView.findViewById(R.id.line_list);
			holder.photoImageView = (RoundedImageView) convertView.findViewById(R.id.iv_contact_photo);
			holder.nameTextView = (ColorTextView) convertView.findViewById(R.id.tv_contact_name);
			holder.phoneTextView = (ColorTextView) convertView.findViewById(R.id.tv_contact_phone);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        ViewItem item = mItems.get(position);
        ContactInfo info = item.info;
		// Search results show no letter headers; the list divider is hidden on the first row and
		// shown on every other row.
		if (mIsSearch || item.viewType == ViewItem.TYPE_INFO) {
            holder.lineLetter.setVisibility(View.GONE);
            holder.alphaTextView.setVisibility(View.GONE);
            if (position == 0) {
            	holder.lineList.setVisibility(View.GONE);
			} else {
				holder.lineList.setVisibility(View.VISIBLE);
			}
		} else {
			// Header rows show the letter and its line and hide the list divider.
			holder.lineLetter.setVisibility(View.VISIBLE);
			holder.alphaTextView.setVisibility(View.VISIBLE);
			holder.lineList.setVisibility(View.GONE);
            // 显示字母序
            holder.alphaTextView.setText(String.valueOf(info.alpha));
		}

        try {
            // A positive photoId loads the photo from the contact's content URI, built from the
            // id. An id that is not a number throws, which skips the name and phone text for this
            // row.
            if(info.photoId > 0){
                long contactId = Long.parseLong(info.id);
                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                ImageLoader.getInstance().displayImage(uri.toString(), holder.photoImageView, options);
            } else{
                // The default head is looked up by row position rather than by contact.
                holder.photoImageView.setImageResource(ContactManager.getInstance().getDefaultHead(position));
            }

            if (mIsSearch) {
                // The field that matched the search gets setShortText with the key, and the other
                // field shows its plain text.
                switch (info.searchType) {
                    case SearchByName:
                        holder.nameTextView.setShortText(info.displayName, info.searchKey);
                        holder.phoneTextView.setText(info.displayPhone);
                        break;
                    case SearchByPhoneNumber:
                        holder.nameTextView.setText(info.displayName);
                        holder.phoneTextView.setShortText(info.displayPhone, info.searchKey);
                        break;
                    case SearchByNull:
                        holder.nameTextView.setText(info.displayName);
                        holder.phoneTextView.setText(info.displayPhone);
                        break;
                }
                holder.phoneTextView.setVisibility(View.VISIBLE);
            } else {
                holder.nameTextView.setText(info.displayName);
                // Outside search mode only the name is shown.
                holder.phoneTextView.setVisibility(View.GONE);
            }
	    } catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

    /**
     * Pairs a contact with its row kind; TYPE_ALPHA rows show the letter header above the contact.
     */
    private static class ViewItem {

        static final  int TYPE_INFO = 2;
        static final int TYPE_ALPHA = 1;

        ContactInfo info;
        int viewType;

        ViewItem(ContactInfo info, int viewType) {
            this.info = info;
            this.viewType = viewType;
        }
    }

    private static class ViewHolder {
        TextView alphaTextView;
        View lineLetter;
        View lineList;
        RoundedImageView photoImageView;
        ColorTextView nameTextView;
        ColorTextView phoneTextView;
    }
}
