/*
 * Shows the sorted contact list with a search box and a letter sidebar, and keeps the list current
 * by listening to ContactManager events. Typing runs searchText, which swaps the adapter between
 * the full list and ContactManager's keyword results. The sidebar scrolls to the first row of a
 * letter, and tapping a row opens ContactDetailActivity. The inflated view is kept in group and
 * returned again on later onCreateView calls, so widgets are bound only once. The subscription
 * starts in onCreate and ends in onDestroy, so it outlives any single view.
 */
package com.jalderix.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevia.framework.log.NLog;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.framework.util.AndroidUtil;
import com.jalderix.mobile.adapter.ContactAdapter;
import com.jalderix.mobile.app.ContactManager;
import com.jalderix.mobile.base.BaseFragment;
import com.jalderix.mobile.data.ContactEvent;
import com.jalderix.mobile.data.ContactInfo;
import com.jalderix.mobile.data.base.BaseEvent;
import com.jalderix.mobile.view.AlphaView;
import com.jalderix.yic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 通讯录
 * 
 */
public class ContactFragment extends BaseFragment implements Subscriber<BaseEvent> {
    private static final String TAG = "ContactFragment";
    /**
     * 通讯录的listview
     */
    private ListView lvContacts;
    /**
     * Listview数据All
     */
    private static List<ContactInfo> mListContact = new ArrayList<ContactInfo>();
    /**
     * Listview数据Filter
     */
    private List<ContactInfo> filterList;

    /**
     * Root view kept across onCreateView calls; once set, it is detached from its old parent and
     * returned instead of being inflated again.
     */
    private View group;
    /**
     * 字母提示
     */
    private TextView tvLetter;
    /**
     * 字母排序的view
     */
    private AlphaView alphaView;
    /**
     * 联系人列表适配器
     */
    private ContactAdapter mContactAdapter;
    /**
     * Listview(联系人)点击监听
     */
    AdapterView.OnItemClickListener itemClickLis = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	try {
				// The position is the adapter's row as shown and is passed on with the contact;
				// any failure is printed and the tap is ignored.
				ContactInfo data = mContactAdapter.getItem(position);
				Intent intc = new Intent(getActivity(), ContactDetailActivity.class);
				intc.putExtra("extra_name_contact_info", data);
				intc.putExtra("extra_name_contact_index",position);
				gotoActivity(intc);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    };
	private EditText etSearch;
	private View vDelSearch;

	/**
	 * Shared by the list and the search box. Both cases return false so the touch still reaches
	 * the view's own scrolling or text handling; any other view id has its touch consumed.
	 */
	View.OnTouchListener onTouchLis = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.lv_contact:
                    AndroidUtil.closeKeyBoard(getActivity());
                    etSearch.clearFocus();
                    return false;
                case R.id.et_search:
                    etSearch.clearFocus();
                    AndroidUtil.openKeyBoard(getActivity());
                    return false;
            }
            return true;
        }
    };

	
	private TextWatcher searchWacher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button shows only while there is text, and every edit, including one back
            // to empty, reruns the search.
            vDelSearch.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            searchText(s.toString());
        }
    };

	/**
	 * 字母排序监听
	 */
	AlphaView.OnRulerChangedListener rulerLis = new AlphaView.OnRulerChangedListener() {

		@Override
		public void onTextChanged(char text) {
			AndroidUtil.closeKeyBoard(getActivity());
			if (mContactAdapter != null) {
				// The sidebar letter becomes a one-character key, which getAlphaIndexed maps to
				// the list row to scroll to.
				String key = text + "";
				int whichgroup = mContactAdapter.getAlphaIndexed(key);
				// -10: no contact under this letter
				if (whichgroup != -10) {
					tvLetter.setText(key);
					tvLetter.setVisibility(View.VISIBLE);
					lvContacts.setSelection(whichgroup);
				}
			}
		}

		@Override
		public void onSearchPressed() {
		}

		@Override
		public void onActionChanged(boolean isTouch) {
			// The letter bubble stays up while the finger is down and hides 500 ms after it lifts.
			if (!isTouch) {
				tvLetter.postDelayed(new Runnable() {

					@Override
					public void run() {
						tvLetter.setVisibility(View.GONE);
					}
				}, 500);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		filterList = new ArrayList<ContactInfo>();
		// Subscribing here rather than in onCreateView keeps events arriving for the fragment's
		// whole life; onDestroy undoes it.
		ContactManager.getInstance().subscriber(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	    
	    if (group != null) {
	        // A view can have only one parent, so the cached root is removed from its last
	        // container before the framework adds it again.
	        ViewGroup parent = (ViewGroup) group.getParent();
	        if (parent != null) {
	            parent.removeView(group);
	        }
	    } else {
    		group = inflater.inflate(R.layout.fragment_contact, null);
    	        		
    		etSearch = (EditText) group.findViewById(R.id.et_search);
    		etSearch.addTextChangedListener(searchWacher);
    		etSearch.setOnTouchListener(onTouchLis);
    		vDelSearch = group.findViewById(R.id.bt_search_del);
    		vDelSearch.setOnClickListener(this);

    		tvLetter = (TextView) group.findViewById(R.id.tv_alpha);
    		alphaView = (AlphaView) group.findViewById(R.id.alpha);
    		alphaView.setOnRulerChangedListener(rulerLis);
    
    
    		lvContacts = (ListView) group.findViewById(R.id.lv_contact);
    		lvContacts.setOnTouchListener(onTouchLis);
    		lvContacts.setOnItemClickListener(itemClickLis);
    
    		mContactAdapter = new ContactAdapter();
    		lvContacts.setAdapter(mContactAdapter);
    
    		// mListContact is static, so it is shared by every instance and outlives the fragment;
    		// it is replaced here and on each contact event. An empty list leaves the adapter
    		// unfed until an event arrives.
    		mListContact = ContactManager.getInstance().getSortedContactList();
    		if (mListContact.size() != 0) {
    			mContactAdapter.onDataChanged(mListContact);
    			// A second refresh is posted to run 80 ms later on the list's message queue.
    			lvContacts.postDelayed(new Runnable() {

    				@Override
    				public void run() {
    					mContactAdapter.notifyDataSetChanged();
    				}
    			}, 80);
    		}
	    }
	    
		return group;
	}
	
	private void searchText(final String text) {
        // Search mode is set before the text is checked, so it is also set for empty text. Empty
        // text restores the full list at once; otherwise the keyword search is posted to the
        // list's queue and runs after the current text callback returns.
        mContactAdapter.setSearchMode(text);
        if (TextUtils.isEmpty(text)) {
        	mContactAdapter.onDataChanged(mListContact);
            lvContacts.setSelection(0);
            return;
        }
        lvContacts.post(new Runnable() {
            @Override
            public void run() {
                filterList = ContactManager.getInstance().searchByKeyword(text);
                mContactAdapter.onDataChanged(filterList);
                lvContacts.setSelection(0);
            }
        });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_search_del:
            // Clearing the text fires afterTextChanged, which hides this button and restores the
            // full list.
            etSearch.setText("");
			break;
		}
	}

	@Override
	public void onEvent(BaseEvent event) {
		NLog.d(TAG, "onEvent %s", event);
		
		// 203: search response, the full list stays unchanged. A keyword still typed is searched
		// again in the new list.
		if ((event instanceof ContactEvent) && (((ContactEvent)event).eventCode != 203)) {
			// Any other contact event reloads the sorted list, and the adapter gets it directly
			// only while the search box is empty.
			mListContact = ContactManager.getInstance().getSortedContactList();
			if (TextUtils.isEmpty(etSearch.getText())) {
				mContactAdapter.onDataChanged(mListContact);
			} else {
				searchText(etSearch.getText().toString());
			}
		}
	}

    @Override
    public void onDestroy() {
        // Unsubscribing here stops ContactManager from delivering events to the destroyed
        // fragment.
        ContactManager.getInstance().unsubscriber(this);
        super.onDestroy();
    }
}
