/*
 * Adapts conference records to list rows that show a date and the participants. onDataChanged
 * swaps the list and rebinds. getView inflates or reuses a row, wires the shared click listener
 * and the long-press listener, and binds the record. A long press on a row reveals its delete
 * view, and the adapter remembers that view so the next long press on any row hides it first.
 * Participant numbers are shown as contact names where a contact matches.
 */
package com.jalderix.mobile.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalderix.mobile.app.ContactManager;
import com.jalderix.mobile.data.Confrence;
import com.jalderix.mobile.data.ContactInfo;
import com.jalderix.mobile.util.DateUtil;
import com.jalderix.yic.R;

import java.util.List;

public class ConfrenceAdapter extends BaseAdapter {

    private List<Confrence> data;
    /**
     * Attached only when a row is inflated, so it must be set before the list creates rows; rows
     * built earlier keep the previous listener.
     */
    private View.OnClickListener listener;

    public void onDataChanged(List<Confrence> list) {
        this.data = list;
        notifyDataSetChanged();
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Confrence getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = RelativeLayout.inflate(parent.getContext(), R.layout.item_list_meetrecord, null);
            holder = new ViewHolder();
            holder.item = convertView.findViewById(R.id.item_meetrc);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_meet_time);
            holder.detail = convertView.findViewById(R.id.iv_detail);
            holder.del = convertView.findViewById(R.id.iv_del);
            holder.tvPhones = (TextView) convertView.findViewById(R.id.tv_meet_phones);
            holder.detail.setOnClickListener(listener);
            holder.item.setOnClickListener(listener);
            holder.del.setOnClickListener(listener);
            holder.item.setOnLongClickListener(longclicklis);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Confrence cd = getItem(position);
        // The detail and delete views carry the record, so the shared listener can tell which
        // record was tapped. The item carries its delete view so that a long press can reveal it.
        // Each bind hides the delete view, so a recycled row shows none for its new record.
        holder.del.setVisibility(View.GONE);
        holder.del.setTag(cd);
        holder.detail.setTag(cd);
        holder.item.setTag(holder.del);

        holder.tvTime.setText(DateUtil.dfCallLog(cd.date.longValue()));
        holder.tvPhones.setText(getPhones(cd.phones));

        return convertView;
    }

    /**
     * The delete view currently revealed by a long press, or null before the first one; this keeps
     * at most one delete view showing across all rows.
     */
    View del;

    View.OnLongClickListener longclicklis = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (del != null) {
                del.setVisibility(View.GONE);
            }
            // The item's tag is its own row's delete view, set in getView. Returning true consumes
            // the press, so no click is also delivered.
            View vde = (View) v.getTag();
            del = vde;
            vde.setVisibility(View.VISIBLE);
            return true;
        }
    };

    /**
     * Splits the comma-separated numbers, replaces each with a matching contact's display name,
     * and joins them with commas again. Each part is prefixed with a comma and substring(1) drops
     * the first one, so "111,222", where only 111 matches a contact named Ann, gives "Ann,222".
     */
    private String getPhones(String phones) {
        String[] p = phones.split(",");
        StringBuilder sb = new StringBuilder();
        for (String s : p) {
            ContactInfo cd = ContactManager.getInstance().getContactByPhone(s);
            if (cd != null) {
                sb.append("," + cd.displayName);
            } else {
                sb.append("," + s);
            }
        }
        return sb.substring(1);
    }

    private class ViewHolder {
        TextView tvTime, tvPhones;
        View detail;
        View item;
        View del;
    }
}
