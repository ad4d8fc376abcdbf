/*
 * Feeds a contact-picker list. onDataChanged turns an ordered contact list into rows, marking the
 * first row of each run of equal alpha characters as a letter header and recording where each
 * letter starts, so getAlphaIndexed can map a letter to a scroll position. Selection lives in
 * selectIds, keyed by contact id; changeState edits it and refreshes, and getView reads it to set
 * each row's select icon. setSearchMode switches getView between the grouped layout and a flat
 * layout that shows phone numbers and passes the search key to setShortText. setCheckLis must be
 * called before rows are inflated, because the listener is attached only then.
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
import android.widget.ImageView;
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

public class ContactChooseAdapter extends BaseAdapter {
    /**
     * Maps a letter, as a one-character string, to the row index where it first appears; cleared
     * and rebuilt on each onDataChanged.
     */
    private HashMap<String, Integer> alphaIndexer = new HashMap<>();
    /**
     * Only the keys matter: getView tests containsKey with each contact's id, and changeState
     * removes a key rather than storing false.
     */
    private HashMap<String, Boolean> selectIds = new HashMap<>();//保存选中的联系人电话
    private ArrayList<ViewItem> mItems;

    /**
     * When true, getView hides letter headers and shows the phone line on every row, whatever the
     * row type.
     */
    private boolean mIsSearch;

    /**
     * Shared by every row; the default photo drawable is shown when the URI is empty or loading
     * fails.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheOnDisk(true).cacheInMemory(true)
            .showImageForEmptyUri(R.drawable.ic_direct_photo)
            .showImageOnFail(R.drawable.ic_direct_photo).build();
    //选择事件
    private View.OnClickListener listener;

    public void setCheckLis(View.OnClickListener listener) {
        this.listener = listener;
    }


    /**
     * Adds or removes one key and redraws the list; removing an absent key changes nothing, and
     * adding a present one keeps it selected.
     */
    public void changeState(String key, boolean add) {
        if (add) {
            selectIds.put(key, true);
        } else {
            selectIds.remove(key);
        }
        notifyDataSetChanged();
    }


    public void onDataChanged(List<ContactInfo> infos) {
        mItems = new ArrayList<ViewItem>();
        alphaIndexer.clear();
        ViewItem item;
        // Starts as a space, so the first contact opens a header unless its alpha is itself a
        // space.
        char temp = ' ';
        // One row per contact, so i is also the row position stored in alphaIndexer. Only adjacent
        // equal letters group: alphas A, A, B give header, plain, header with A→0 and B→2, while
        // A, B, A give three headers and A ends up mapped to 2.
        for (int i = 0, len = infos.size(); i < len; i++) {
            ContactInfo info = infos.get(i);
            //联系人首字母不一样在前面加上字符
            if (info.alpha != temp) {
                alphaIndexer.put(String.valueOf(info.alpha), i);//保存首字母第一个出现的位置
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
     * An empty or null key leaves search mode. Only the flag is set; the list is not refreshed
     * here.
     */
    public void setSearchMode(String key) {
        mIsSearch = !TextUtils.isEmpty(key);
    }

    /**
     * Returns the letter's first row, or -10 when that letter has no contacts or no data has been
     * loaded yet.
     */
    public int getAlphaIndexed(String alpha) {
        return alphaIndexer != null && alphaIndexer.containsKey(alpha) ? alphaIndexer
                .get(alpha) : -10;
    }

    @Override
    public int getCount() {
        // Zero until the first onDataChanged call creates mItems.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public ContactInfo getItem(int position) {
        return mItems.get(position).info;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow a contact across onDataChanged
        // calls.
        return position;
    }

    private class ViewHolder {
        TextView alphaTextView;
        View lineLetter;
        View lineList;
        RoundedImageView photoImageView;
        ColorTextView nameTextView;
        ColorTextView phoneTextView;
        TextView sortName;
        ImageView ivSelect;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_contact_choose, null);
            holder = new ViewHolder();
            holder.alphaTextView = (TextView) convertView
                    .findViewById(R.id.tv_letter);
            holder.lineLetter = convertView.findViewById(R.id.line_letter);
            holder.lineList = convertView.findViewById(R.id.line_list);
            holder.photoImageView = (RoundedImageView) convertView
                    .findViewById(R.id.iv_contact_photo);
            holder.nameTextView = (ColorTextView) convertView
                    .findViewById(R.id.tv_contact_name);
            holder.phoneTextView = (ColorTextView) convertView
                    .findViewById(R.id.tv_contact_phone);
            holder.sortName = (TextView) convertView
                    .findViewById(R.id.tv_contact_sortname);
            holder.ivSelect = (ImageView) convertView
                    .findViewById(R.id.iv_select);

            // The listener is bound only at inflation, so a recycled row keeps the listener it got
            // then.
            holder.ivSelect.setOnClickListener(listener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ViewItem item = mItems.get(position);
        ContactInfo info = item.info;
        holder.ivSelect.setVisibility(View.VISIBLE);
        // Gives the click listener the ContactInfo this recycled icon now belongs to; it must be
        // reset on every bind.
        holder.ivSelect.setTag(info);
        holder.ivSelect.setSelected(selectIds.containsKey(info.id));
        // Search mode renders every row as a plain contact. The separator above a plain row is
        // hidden only at position 0.
        if (mIsSearch || item.viewType == ViewItem.TYPE_INFO) {
            holder.alphaTextView.setVisibility(View.GONE);
            holder.lineLetter.setVisibility(View.GONE);
            if (position == 0) {
                holder.lineList.setVisibility(View.GONE);
            } else {
                holder.lineList.setVisibility(View.VISIBLE);
            }
        } else {
            // Header rows show the letter and a letter line in place of the list separator.
            holder.lineLetter.setVisibility(View.VISIBLE);
            holder.lineList.setVisibility(View.GONE);
            holder.alphaTextView.setVisibility(View.VISIBLE);
            holder.alphaTextView.setText(info.alpha + "");
        }


        try {
            // A positive photoId loads the picture through the contact URI, which needs id to
            // parse as a long; the short-name text is cleared so a recycled row does not keep it.
            if (info.photoId > 0) {
                Uri contactUri = ContentUris
                        .withAppendedId(
                                ContactsContract.Contacts.CONTENT_URI,
                                Long.parseLong(info.id));
                ImageLoader.getInstance().displayImage(contactUri.toString(), holder.photoImageView,
                        options);
                holder.sortName.setText("");

            } else {
                holder.photoImageView.setImageResource(ContactManager
                        .getInstance().getDefaultHead(position));
                // Shows the last two characters of the name, or the whole name if shorter: "Ada"
                // gives "da", "Li" gives "Li", "X" gives "X".
                holder.sortName.setText(info.displayName.substring(
                        info.displayName.length() < 2 ? 0
                                : info.displayName.length() - 2,
                        info.displayName.length()));
            }

            // The field the search matched, name or phone, goes through setShortText with the
            // search key; the other is set plainly, and SearchByNull sets both plainly.
            if (mIsSearch) {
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
                holder.phoneTextView.setVisibility(View.VISIBLE);
            } else {
                holder.nameTextView.setText(info.displayName);
                holder.phoneTextView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any exception while binding is printed, and the row is returned with whatever was
            // set before it.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Pairs a contact with whether it renders as a letter header or a plain row; the type is
     * ignored in search mode.
     */
    private static class ViewItem {
        static final int TYPE_ALPHA = 1;
        static final int TYPE_INFO = 2;

        ContactInfo info;
        int viewType;

        ViewItem(ContactInfo i, int type) {
            info = i;
            viewType = type;
        }
    }
}
