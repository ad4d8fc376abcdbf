/*
 * Keeps an in-memory, sorted list of device contacts that have phone numbers. The list is loaded
 * from the contacts provider on a background thread and reloaded when the provider reports a
 * change. init starts the first load and registers the observer that destory removes. Each load
 * replaces the shared list, publishes ContactEvent codes through NotificationCenter, then fills in
 * phone numbers and publishes again. Lookups and searches read that shared list; search results
 * are the shared ContactInfo objects themselves, with their search fields overwritten on each
 * search.
 */
package com.jalderix.mobile.app;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents;
import android.text.TextUtils;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.pinyinsearch.util.PinyinUtil;
import com.pinyinsearch.util.QwertyMatchPinyinUnits;
import com.pinyinsearch.util.T9MatchPinyinUnits;
import com.jalderix.mobile.data.ContactEvent;
import com.jalderix.mobile.data.ContactInfo;
import com.jalderix.mobile.data.base.BaseEvent;
import com.jalderix.mobile.util.BugUtil;
import com.jalderix.mobile.util.PhoneUtil;
import com.jalderix.mobile.util.PinYinUtil;
import com.jalderix.yic.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ContactManager {
	public static ContactManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * Replaced wholesale by each load rather than edited in place, so a caller holding the list
	 * from getSortedContactList keeps the older snapshot after a reload.
	 */
	private List<ContactInfo> mInfos = new ArrayList<>();
	/**
	 * Time of the last accepted change notification, in milliseconds; starting at 0 lets the first
	 * notification through.
	 */
	private long mLastTime = 0L;
	
	private int[] headViews = new int[]{R.drawable.ic_head_1,R.drawable.ic_head_2,
	R.drawable.ic_head_3,R.drawable.ic_head_4};
	private int[] headViewsColors = new int[]{R.color.bg_member1,R.color.bg_member2,
	R.color.bg_member3,R.color.bg_member4,R.color.bg_member5,R.color.bg_member6,
	R.color.bg_member7};

	public void init() {
		setContact(0);
		AppConfigure.getAppContext().getContentResolver().registerContentObserver(
				ContactsContract.Contacts.CONTENT_VCARD_URI, true,
				mContactObserver);
	}
	
	/**
	 * index must be non-negative, since a negative remainder would fall outside the array; e.g.
	 * index 6 gives the third drawable.
	 */
	public int getDefaultHead(int index){
		return headViews[index % 4];
	}
	/**
	 * Cycles through the seven colours; e.g. index 9 gives the third colour.
	 */
	public int getDefaultHeadColor(int index){
		return headViewsColors[index % 7];
	}

	public void destory() {
		AppConfigure.getAppContext().getContentResolver()
				.unregisterContentObserver(mContactObserver);
	}

	public void subscriber(Subscriber<BaseEvent> subscriber) {
		NotificationCenter.defaultCenter().subscriber(ContactEvent.class,
				subscriber);
	}

	public void unsubscriber(Subscriber<BaseEvent> subscriber) {
		NotificationCenter.defaultCenter().unsubscribe(ContactEvent.class,
				subscriber);
	}

	public List<ContactInfo> getSortedContactList() {
		return mInfos;
	}

	/**
	 * Compares with equals against numbers that setPhone passed through PhoneUtil.filterNumber, so
	 * the argument must be in that same form. The first contact in sorted order holding the number
	 * wins, and null comes back for null or empty input or no match.
	 */
	public ContactInfo getContactByPhone(String phone) {
		if (!TextUtils.isEmpty(phone)) {
			for (ContactInfo info : mInfos)
				for (String mobile : info.phones)
					if (mobile.equals(phone))
						return info;
			return null;
		}
		return null;
	}

	/**
	 * Linear scan over the sorted list; returns null for a null or empty id or no match.
	 */
	public ContactInfo getContactById(String id) {
		if (!TextUtils.isEmpty(id)) {
			for (ContactInfo info : mInfos)
				if (info.id.equals(id))
					return info;
			return null;
		}
		return null;
	}

	/**
	 * keyword must not be null, since trim is called on it, and a blank keyword returns an empty
	 * list. Each contact is first matched by name through QwertyMatchPinyinUnits, which writes the
	 * matched part of the name into chineseKeyWord. Only when the name fails is each phone number
	 * tested for containing the keyword, and the first such number becomes displayPhone. Any
	 * exception returns the matches gathered so far, unsorted.
	 */
	public ArrayList<ContactInfo> searchByKeyword(String keyword) {
		ArrayList<ContactInfo> infos = new ArrayList<>();
		String str = keyword.trim();
		if (!TextUtils.isEmpty(str)) {
			try {
				for (ContactInfo info : mInfos) {
					StringBuffer chineseKeyWord = new StringBuffer();
					if (QwertyMatchPinyinUnits.matchPinyinUnits(
							info.pinyinUnits, info.displayName, str,
							chineseKeyWord)) {
						info.searchType = ContactInfo.SearchType.SearchByName;
						info.searchKey = chineseKeyWord.toString();
						infos.add(info);
					} else {
						for (String phone : info.phones) {
							if (phone.contains(str)) {
								info.displayPhone = phone;
								info.searchType = ContactInfo.SearchType.SearchByPhoneNumber;
								info.searchKey = str;
								infos.add(info);
								break;
							}
						}
					}
				}
				Collections.sort(infos, new ContactInfoComparator());
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
		return infos;
	}

	/**
	 * Same flow as searchByKeyword, but the name is matched through T9MatchPinyinUnits. searchType
	 * and searchKey are cleared on every contact first, so contacts that do not match carry no
	 * search state from an earlier search.
	 */
	public ArrayList<ContactInfo> searchByT9(String keyword) {
		ArrayList<ContactInfo> infos = new ArrayList<>();
		String str = keyword.trim();
		if (!TextUtils.isEmpty(str)) {
			try {
				for (ContactInfo info : mInfos) {
					info.searchType = ContactInfo.SearchType.SearchByNull;
					info.searchKey = null;
					StringBuffer chineseKeyWord = new StringBuffer();
					if (T9MatchPinyinUnits.matchPinyinUnits(info.pinyinUnits,
							info.displayName, str, chineseKeyWord)) {
						info.searchType = ContactInfo.SearchType.SearchByName;
						info.searchKey = chineseKeyWord.toString();
						infos.add(info);
					} else {
						for (String phone : info.phones) {
							if (phone.contains(str)) {
								info.displayPhone = phone;
								info.searchType = ContactInfo.SearchType.SearchByPhoneNumber;
								info.searchKey = str;
								infos.add(info);
								break;
							}
						}
					}
				}
				Collections.sort(infos, new ContactInfoComparator());
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
		return infos;
	}

	/**
	 * Returns the photo blob of the first Data row with this PHOTO_ID, or null when there is none
	 * or the query fails; the cursor is closed in every case.
	 */
	public byte[] getPhoto(int photoId) {
		byte[] data = null;
		Cursor cur = null;
		try {
			cur = AppConfigure
					.getAppContext()
					.getContentResolver()
					.query(ContactsContract.Data.CONTENT_URI,
							new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO },
							ContactsContract.Data.PHOTO_ID + " = " + photoId,
							null, null);
			if (cur != null && cur.moveToNext()) {
				data = cur.getBlob(0);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return data;
	}

	private List<ContactInfo> getContactInfos() {
		List<ContactInfo> infos = new ArrayList<ContactInfo>();

		// The column order here fixes the indexes 0 to 3 read in the loop below.
		String cols[] = new String[] {
				ContactsContract.Contacts.HAS_PHONE_NUMBER,
				ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts.PHOTO_ID };
		String order = "display_name asc";

		Cursor cursor = null;
		try {
			cursor = AppConfigure
					.getAppContext()
					.getContentResolver()
					.query(ContactsContract.Contacts.CONTENT_URI, cols, null,
							null, order);
			if (cursor == null) {
				return infos;
			}

			int hasPhoneNumber = 0;
			while (cursor.moveToNext()) {
				hasPhoneNumber = cursor.getInt(0);
				// Contacts without a phone number are skipped entirely.
				if (hasPhoneNumber >= 1) {
					ContactInfo info = new ContactInfo();
					info.id = cursor.getString(1);
					info.displayName = cursor.getString(2);
					info.photoId = cursor.getInt(3);
					// pinyinUnits are filled from the display name, and alpha is derived from
					// their first letter; both feed the comparator.
					PinyinUtil.chineseStringToPinyinUnit(info.displayName,
							info.pinyinUnits);
					info.alpha = PinYinUtil.getAlpha(PinyinUtil
							.getFirstLetter(info.pinyinUnits));
					infos.add(info);
				}
			}
		} catch (Exception exp) {
			exp.printStackTrace();
			BugUtil.report("init contact " + exp.getMessage());
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			BugUtil.report("OutOfMemoryError" + infos.size());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		try {
			// Re-sorting with the comparator regroups the provider's display_name order by alpha
			// and pinyin sort key.
			Collections.sort(infos, new ContactInfoComparator());
		} catch (Exception exp) {
			exp.printStackTrace();
		}

		return infos;
	}

	/**
	 * Runs one query per contact, so the time taken grows with the number of contacts.
	 */
	private void setPhone(List<ContactInfo> infos) {
		if (infos == null || infos.size() == 0) {
			return;
		}
		Cursor cursor = null;
		try {
			for (ContactInfo info : infos) {
				cursor = AppConfigure
						.getAppContext()
						.getContentResolver()
						.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ "=?", new String[] { info.id }, null);
				if (cursor == null) {
					continue;
				}
				if (cursor.getCount() > 0) {
					ArrayList<String> phones = new ArrayList<String>();
					while (cursor.moveToNext()) {
						String phone = PhoneUtil.filterNumber(cursor.getString(0));
						// Numbers that are null or shorter than four characters after filtering
						// are dropped. When none remain, the contact gets an empty list and its
						// displayPhone is left unchanged.
						if ((phone != null) && (phone.length() >= 4)) {
							phones.add(phone);
						}
					}
					info.phones = phones;
					if (info.phones.size() > 0) {
						info.displayPhone = info.phones.get(0);
					}
				}
				cursor.close();
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	// token 0 is the initial load, any other value a change notification
	private void setContact(final int token) {
		// The new list is published to mInfos before phones are filled. Between the first event
		// (200 on the initial load, 202 on a reload) and 201, readers therefore see contacts
		// without numbers. LocatHelper caches contacts only after the initial load.
		Thread t = new Thread() {
			@Override
			public void run() {
				// one load at a time, so a later load always reads and stores the newer contacts
				synchronized (ContactManager.this) {
					try {
						mInfos = getContactInfos();
						if (token == 0) {
							notifyEvent(200);
						} else {
							notifyEvent(202);
						}
						setPhone(mInfos);
						notifyEvent(201);
						if (token == 0) {
							LocatHelper.getInstance().cacheContact();
						}
					} catch (Exception exp) {
						exp.printStackTrace();
					}
				}
			}
		};
		t.start();
	}

	private void notifyEvent(final int eventCode) {
		ContactEvent event = new ContactEvent();
		event.eventCode = eventCode;
		NotificationCenter.defaultCenter().publish(event);
	}

	/**
	 * With a null Handler, onChange runs on the thread that delivers the notification, not on the
	 * main thread.
	 */
	private ContentObserver mContactObserver = new ContentObserver(null) {
		@Override
		public void onChange(boolean self) {
			// reload at most once every two seconds
			long nowTime = System.currentTimeMillis();
			// E.g. changes at 0 ms and 1500 ms cause one reload, and a change at 2100 ms causes
			// the next; a skipped change is not retried later.
			if (nowTime - mLastTime >= 2000) {
				mLastTime = nowTime;
				setContact(1);
			}
		}
	};

	/**
	 * The instance is created when getInstance first touches this class, through JVM class
	 * initialization.
	 */
	private static class InstanceHolder {
		public static volatile ContactManager INSTANCE = new ContactManager();
	}

	private class ContactInfoComparator implements Comparator<ContactInfo> {
		@Override
		public int compare(ContactInfo lhs, ContactInfo rhs) {
			// '★' first and '#' last; within one group (letters, '★' or '#') by sort key
			if (lhs.alpha == rhs.alpha || ('#' != lhs.alpha && '★' != rhs.alpha)) {
				// E.g. lhs '#' and rhs 'A' fails the outer test and returns 1, so '#' goes after
				// the letter. lhs 'A' and rhs '#' passes the outer test, fails this one and
				// returns -1.
				if (lhs.alpha == rhs.alpha || ('#' != rhs.alpha && '★' != lhs.alpha)) {
					String s1 = PinyinUtil.getSortKey(lhs.pinyinUnits);
					String s2 = PinyinUtil.getSortKey(rhs.pinyinUnits);
					return s1.compareTo(s2);
				} else {
					return -1;
				}
			} else {
				return 1;
			}
		}
	}

	/**
	 * Each setType replaces the previous type, so only the raw_contact type is sent, and the name
	 * and number prefill the insert screen. Failures such as no activity handling the intent are
	 * printed and ignored.
	 */
	public static void addNewContact(Context context, String number,
			String name) {
		try {
			Intent intent = new Intent(Intents.Insert.ACTION);
			intent.setType("vnd.android.cursor.dir/person");
			intent.setType("vnd.android.cursor.dir/contact");
			intent.setType("vnd.android.cursor.dir/raw_contact");
			intent.putExtra(Intents.Insert.PHONE, number);
			intent.putExtra(Intents.Insert.NAME, name);
			context.startActivity(intent);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}
}
