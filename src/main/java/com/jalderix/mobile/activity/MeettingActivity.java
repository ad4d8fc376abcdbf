/*
 * Builds and runs a conference call. The user picks contacts from a searchable list with a letter
 * ruler, and the picks are kept in members. The button sends a create request with the members'
 * numbers joined by commas or, while a meeting runs, an end request with the same numbers. A
 * successful create logs the conference through ConfrenceLogManager and stores the numbers in
 * meetCallee, and a successful end clears it. An earlier conference passed as "meetData" is
 * preloaded into members.
 */
package com.jalderix.mobile.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevia.framework.network.http.IProviderCallback;
import com.jalderix.mobile.adapter.ContactChooseAdapter;
import com.jalderix.mobile.app.ConfrenceLogManager;
import com.jalderix.mobile.app.ContactManager;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.data.Confrence;
import com.jalderix.mobile.data.ContactInfo;
import com.jalderix.mobile.protocol.ConferenceProtocol;
import com.jalderix.mobile.protocol.ConferenceProtocol.EventType;
import com.jalderix.mobile.protocol.pojo.ConferencePojo;
import com.jalderix.mobile.util.SystemUtil;
import com.jalderix.mobile.view.AlphaView;
import com.jalderix.yic.R;

import java.util.LinkedHashMap;

/**
 * 多方会议: choose members from the contacts, start the meeting on the server and end it.
 */
public class MeettingActivity extends BaseActivity {
	private ContactChooseAdapter mAdapter;
	private ListView lvContacts;
	private TextView tvLetter, tvMembers, btMeet;
	/**
	 * Chosen members in order: contact id (or the number itself when it is no contact) to number.
	 */
	private LinkedHashMap<String, String> members = new LinkedHashMap<String, String>();
	/**
	 * Numbers of the running meeting; null when none runs.
	 */
	private String meetCallee;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meetting);
		setTitle(R.string.meeting, R.drawable.ic_back, 0, this);
		tvLetter = (TextView) findViewById(R.id.tv_alpha);
		tvMembers = (TextView) findViewById(R.id.tv_members);
		btMeet = (TextView) findViewById(R.id.bt_meet);
		btMeet.setOnClickListener(this);

		mAdapter = new ContactChooseAdapter();
		// Checkbox clicks and row clicks both go through toggle, so the checked state and members
		// stay in step.
		mAdapter.setCheckLis(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle((ContactInfo) v.getTag());
			}
		});
		lvContacts = (ListView) findViewById(R.id.lv_contact);
		lvContacts.setAdapter(mAdapter);
		lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(mAdapter.getItem(position));
			}
		});
		// The full sorted list is shown first; the search box later swaps it for keyword results.
		mAdapter.onDataChanged(ContactManager.getInstance().getSortedContactList());

		// 再次召开: the numbers of an earlier meeting come preselected
		Confrence meet = (Confrence) getIntent().getSerializableExtra("meetData");
		if (meet != null) {
			// A number that matches a contact is keyed by contact id and checked in the list. Any
			// other number is keyed by itself, so it counts as a member and is sent, but no row
			// shows it checked.
			for (String phone : meet.phones.split(",")) {
				ContactInfo info = ContactManager.getInstance().getContactByPhone(phone);
				if (info != null) {
					members.put(info.id, phone);
					mAdapter.changeState(info.id, true);
				} else {
					members.put(phone, phone);
				}
			}
		}
		showMembers();

		((EditText) findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String key = s.toString();
				// Empty text returns to the full sorted list; otherwise the adapter gets the
				// keyword and the search results. Either way the list scrolls back to its top.
				mAdapter.setSearchMode(key);
				mAdapter.onDataChanged(TextUtils.isEmpty(key) ? ContactManager.getInstance().getSortedContactList()
						: ContactManager.getInstance().searchByKeyword(key));
				lvContacts.setSelection(0);
			}
		});
		((AlphaView) findViewById(R.id.alpha)).setOnRulerChangedListener(new AlphaView.OnRulerChangedListener() {
			@Override
			public void onTextChanged(char text) {
				int position = mAdapter.getAlphaIndexed(String.valueOf(text));
				// -10: no contact under this letter
				if (position != -10) {
					tvLetter.setText(String.valueOf(text));
					tvLetter.setVisibility(View.VISIBLE);
					lvContacts.setSelection(position);
				}
			}

			@Override
			public void onSearchPressed() {
			}

			@Override
			public void onActionChanged(boolean isTouch) {
				if (!isTouch) {
					tvLetter.setVisibility(View.GONE);
				}
			}
		});
	}

	private void toggle(ContactInfo info) {
		// Membership is keyed by contact id, so toggling the same contact twice removes it again;
		// the number stored for it is its displayPhone.
		boolean add = !members.containsKey(info.id);
		if (add) {
			members.put(info.id, info.displayPhone);
		} else {
			members.remove(info.id);
		}
		mAdapter.changeState(info.id, add);
		showMembers();
	}

	private void showMembers() {
		tvMembers.setText(getString(R.string.meet_members, members.size()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_meet:
			// While a meeting runs, the button ends it with the numbers it was created with,
			// whatever the current selection is.
			if (meetCallee != null) {
				send(EventType.end, meetCallee);
			} else if (members.isEmpty()) {
				showToast(R.string.meet_choose);
			} else {
				// LinkedHashMap keeps picking order, so the numbers are joined in the order they
				// were chosen.
				send(EventType.create, TextUtils.join(",", members.values()));
			}
			break;
		case R.id.iv_title_left:
			finish();
			break;
		}
	}

	private void send(final EventType event, final String callee) {
		loadingDialog = SystemUtil.createLoadingDialog(this, getString(event == EventType.create ? R.string.meet_creating : R.string.meet_ending));
		loadingDialog.show();
		new ConferenceProtocol(UserConfApp.getUid(this), UserConfApp.getPwd(this), event, callee,
				new IProviderCallback<ConferencePojo>() {
					@Override
					public void onSuccess(ConferencePojo pojo) {
						dismissLoading();
						if (pojo == null) {
							showToast(R.string.net_request_err);
							return;
						}
						// Only code 0 changes state; the server message is shown for every
						// non-null reply.
						if (pojo.code == 0) {
							if (event == EventType.create) {
								// kept for the dial tab's meeting list
								Confrence c = new Confrence();
								c.date = System.currentTimeMillis();
								c.phones = callee;
								ConfrenceLogManager.getInstance().insert(c);
								meetCallee = callee;
							} else {
								meetCallee = null;
							}
							// The button text follows meetCallee: end while a meeting runs, start
							// otherwise.
							btMeet.setText(meetCallee != null ? R.string.meet_end : R.string.meet_start);
						}
						showToast(pojo.msg);
					}

					@Override
					public void onFailed(int code, String msg, Object obj) {
						dismissLoading();
						// Failure code -6 gets the net_error message, any other code the generic
						// request error.
						showToast(code == -6 ? R.string.net_error : R.string.net_request_err);
					}

					@Override
					public void onCancel() {
						dismissLoading();
					}
				}).send();
	}

}
