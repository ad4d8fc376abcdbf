/*
 * Runs the dial tab. On-screen digit keys build a number in a read-only field, which
 * PhoneUtil.phoneSubsection regroups with spaces. Every text change runs a T9 contact search, an
 * area lookup, and shows or hides a bottom popup with dial, hide and contacts buttons. Below the
 * keypad the screen switches between the call log and the conference log, refreshed by events from
 * NotificationCenter and the managers subscribed in onCreate and released in onDestroy. Hiding the
 * keypad goes through a published DialPadStateEvent that onEvent receives and animates, and the
 * inflated view is cached in group and reused.
 */
package com.jalderix.mobile.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.log.NLog;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalderix.mobile.adapter.CallLogAdapter;
import com.jalderix.mobile.adapter.ConfrenceAdapter;
import com.jalderix.mobile.adapter.FilterAdapter;
import com.jalderix.mobile.app.ADManager;
import com.jalderix.mobile.app.CallLogManager;
import com.jalderix.mobile.app.ConfrenceLogManager;
import com.jalderix.mobile.app.ContactManager;
import com.jalderix.mobile.app.LocatHelper;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.base.BaseFragment;
import com.jalderix.mobile.data.CallLogData;
import com.jalderix.mobile.data.CallLogEvent;
import com.jalderix.mobile.data.ClearDialPadNumEvent;
import com.jalderix.mobile.data.Confrence;
import com.jalderix.mobile.data.ConfrenceEvent;
import com.jalderix.mobile.data.ContactEvent;
import com.jalderix.mobile.data.ContactInfo;
import com.jalderix.mobile.data.DialPadStateEvent;
import com.jalderix.mobile.data.LocatEvent;
import com.jalderix.mobile.data.TabSwitchEvent;
import com.jalderix.mobile.data.base.BaseEvent;
import com.jalderix.mobile.protocol.pojo.BusinessPojo;
import com.jalderix.mobile.util.KeyVoiceUtil;
import com.jalderix.mobile.util.PhoneUtil;
import com.jalderix.mobile.util.SystemUtil;
import com.jalderix.mobile.view.MarqueeTextView;
import com.jalderix.mobile.view.imageindicator.AutoPlayManager;
import com.jalderix.mobile.view.imageindicator.ImageIndicatorView;
import com.jalderix.mobile.view.imageindicator.ImageIndicatorView.OnItemClickListener2;
import com.jalderix.swipelistview.SwipeMenu;
import com.jalderix.swipelistview.SwipeMenuCreator;
import com.jalderix.swipelistview.SwipeMenuItem;
import com.jalderix.swipelistview.SwipeMenuListView;
import com.jalderix.swipelistview.SwipeMenuListView.OnMenuItemClickListener;
import com.jalderix.yic.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拨号主页面，拨号，通话记录，会议记录
 */
public class DialFragment extends BaseFragment implements Subscriber<BaseEvent>, OnClickListener{
	private static final String TAG = "DialFragment";
	private EditText etCallNumber;
	
	/**
	 * Keypad visibility as last reported by a DialPadStateEvent; it is written only in onEvent,
	 * and goneDialpad publishes a hide request only while this is true.
	 */
	private boolean mIsDialpadShow = true;
	/**
	 * group is the root view, inflated once and returned again on later onCreateView calls, so the
	 * typed number and list state survive view recreation.
	 */
	private View group ,vCallLog,vNoMeet ,vMeet, vDialPad;
	private ImageIndicatorView imageIndicatorView;// 广告条
	private ListView lvFilter, lvMeetLog;
	private ImageView ivDialPad;
	private SwipeMenuListView lvCallLog;
	/**
	 * Swipe deletion removes the row at its list position from this list as well as from
	 * CallLogManager.
	 */
	private List<CallLogData> mListCallLog;
	private List<Confrence> mListConfrence;
    private SwipeMenuCreator creator;
	
	private CallLogAdapter mCallLogAdapter;
	private FilterAdapter mFilterAdapter;
	private ConfrenceAdapter mConfrenceAdapter;
	
	/**
	 * Latest T9 search result; the dial button reads it to pass a contact instead of a raw number,
	 * and queryArea reads it to keep the area label hidden when contacts match.
	 */
	private List<ContactInfo> mListFilter;
	/**
	 * Twelve key views: indexes 0 to 9 are the digit keys, whose tag is the index into KEYS, 10 is
	 * delete and 11 is dial settings.
	 */
	private View[] keyViews;
	private TextView tvArea;
	private MarqueeTextView tvTitle;
	/**
	 * Bottom popup with the dial, hide-keypad and go-to-contacts buttons; it is shown while the
	 * number field is not empty.
	 */
	private PopupWindow popDial;
	
	//订阅事件
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Each subscription made here has a matching unsubscribe in onDestroy, and
		// ConfrenceLogManager.init is paired with destory there.
		super.onCreate(savedInstanceState);
		NotificationCenter.defaultCenter().subscriber(DialPadStateEvent.class, this);
		NotificationCenter.defaultCenter().subscriber(ClearDialPadNumEvent.class, this);
		CallLogManager.getInstance().subscriber(this);
		ContactManager.getInstance().subscriber(this);
		ConfrenceLogManager.getInstance().subscriber(this);
		ConfrenceLogManager.getInstance().init();
		//声音管理
		KeyVoiceUtil.getInstance().init(getActivity());
	}
	
	/**
	 * Last keypad background source applied; onResume compares it with the configured one so the
	 * image and key backgrounds are reapplied only when they differ.
	 */
	String currBoardBg="" ;
	/**
	 * Reloads the keypad skin from OtherConfApp on each resume; any exception is only printed, so
	 * resuming goes on with the old skin.
	 */
	@Override
	public void onResume() {
		super.onResume();
		//背景变化
		try {
			String cbg=OtherConfApp.getKeyBoardBg(getActivity());
			if (currBoardBg!=cbg) {
				currBoardBg=cbg;
				//底板	
				ImageLoader.getInstance().displayImage(cbg, ivDialPad);
				//按键
				int i=0,size=keyViews.length;
				for (; i < size; i++) {
					// A source starting with "draw" gets sl_bg_key, any other gets sl_bg_key2; the
					// loop covers all 12 keys, including delete and settings.
					keyViews[i].setBackgroundResource(currBoardBg.startsWith("draw")?R.drawable.sl_bg_key:R.drawable.sl_bg_key2);
				}	
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	/**
	 * The first call inflates and wires everything. Later calls detach the cached group from its
	 * old parent, because a view can have only one parent and adding it again would throw.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (group == null) {
			group = inflater.inflate(R.layout.fragment_dial, null);
			//顶部切换
			vCallLog=group.findViewById(R.id.tv_calllog);
			// The call log tab starts selected, matching the call log list being shown by default.
			vCallLog.setSelected(true);
			vCallLog.setOnClickListener(this);
			vMeet=group.findViewById(R.id.tv_meet);
			vMeet.setOnClickListener(this);
			group.findViewById(R.id.iv_addcontact).setOnClickListener(this);
			//号码输入
			etCallNumber =(EditText)group.findViewById(R.id.et_call_num);
			etCallNumber.setCursorVisible(false);
			// With TYPE_NULL and a hidden cursor no soft keyboard appears, so the number changes
			// only through the on-screen keys and the code that calls setText.
			etCallNumber.setInputType(InputType.TYPE_NULL); //禁用输入法
	        etCallNumber.addTextChangedListener(watcher);
	        tvTitle = (MarqueeTextView)group.findViewById(R.id.tv_dia_title);
	        tvArea = (TextView)group.findViewById(R.id.tv_area_dial);
	        //拨号键盘
	    	ivDialPad=(ImageView)group.findViewById(R.id.dialpad_bg);
	    	vDialPad=group.findViewById(R.id.dialpad);
	    	vDialPad.setOnClickListener(this);
	    	int[] idsDigit = {R.id.ll_dial_1,R.id.ll_dial_2,
					R.id.ll_dial_3,R.id.ll_dial_4,
					R.id.ll_dial_5,R.id.ll_dial_6,
					R.id.ll_dial_7,R.id.ll_dial_8, R.id.ll_dial_9,R.id.ll_dial_0};
			// Sized 12: the 10 digit keys fill indexes 0 to 9, the delete and settings keys fill
			// 10 and 11.
			keyViews = new View[12];
			for (int i = 0,size= idsDigit.length; i < size; i++) {
				keyViews[i]= group.findViewById(idsDigit[i]);
				keyViews[i].setOnClickListener(mClickLisForDigit);
				// The ids run 1 to 9 and then 0, so tag 9 is the zero key; KEYS uses the same
				// order.
				keyViews[i].setTag(i);
			}	
			keyViews[10]= group.findViewById(R.id.ll_dial_del);
			keyViews[11]= group.findViewById(R.id.ll_dial_set);
			
			// Delete key: a click removes the last digit and a long click clears the whole number.
			keyViews[10].setOnLongClickListener(mLongClickLis);
			keyViews[10].setOnClickListener(this);
			keyViews[11].setOnClickListener(this);
			//会议
			vNoMeet=group.findViewById(R.id.ll_no_meetrecord);
			group.findViewById(R.id.bt_gotomeetimg).setOnClickListener(this);
			//listview
	    	lvCallLog=(SwipeMenuListView)group.findViewById(R.id.lv_calllog);
	    	lvCallLog.setOnItemClickListener(itemClickLisCallLog);
	    	// Touching the call log, like the filter list below, hides the keypad through
	    	// onTouchLis.
	    	lvCallLog.setOnTouchListener(onTouchLis);
	    	// step 1. create a MenuCreator
	    	creator = new SwipeMenuCreator() {
	            @Override
	            public void create(SwipeMenu menu) {
	                // create "delete" item
	                SwipeMenuItem deleteItem = new SwipeMenuItem(
	                        getActivity());
	                Drawable drawable=getResources().getDrawable(R.drawable.sl_callog_delmenu) ;
	                deleteItem.setBackground(drawable);
	                // set item width
	                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
	                deleteItem.setWidth(width);
	                // set item title
	                deleteItem.setTitle(getString(R.string.callog_del));
	                // set item title fontsize
	                deleteItem.setTitleSize(14);
	                // set item title font color
	                deleteItem.setTitleColor(Color.WHITE);
	                // add to menu
	                menu.addMenuItem(deleteItem);
	            }
	        };
	        // set creator
	        lvCallLog.setMenuCreator(creator);

	        // step 2. listener item click event
	        lvCallLog.setOnMenuItemClickListener(new OnMenuItemClickListener() {
	            @Override
	            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
	                // The manager deletes by the entry's phone number, while the local list drops
	                // only the row at this position before the adapter is refreshed.
	                CallLogData cd=mCallLogAdapter.getItem(position);
	                CallLogManager.getInstance().delByPhone(cd.getPhone());
	                mListCallLog.remove(position);
	                mCallLogAdapter.notifyDataSetChanged();
	            }
	        });


			lvMeetLog=(ListView)group.findViewById(R.id.lv_meetrecord);
	    	
			lvFilter = (ListView)group.findViewById(R.id.lv_filter);
			lvFilter.setSelector(R.drawable.transparent);
			lvFilter.setOnItemClickListener(itemClickLisFilter);
	    	lvFilter.setOnTouchListener(onTouchLis);
	    	//通话记录
			mCallLogAdapter = new CallLogAdapter(getActivity());
			lvCallLog.setAdapter(mCallLogAdapter);
			mListCallLog = CallLogManager.getInstance().getCallLogData();
			// An empty log only triggers a refresh; otherwise the list is handed to the adapter.
			if(mListCallLog.size() == 0) {
				mCallLogAdapter.notifyDataSetChanged();
			} else {
				mCallLogAdapter.onDataChanged(mListCallLog);
			}
			//拨号-联系人过滤	
			mFilterAdapter = new FilterAdapter();	
			lvFilter.setAdapter(mFilterAdapter);
			
			mConfrenceAdapter = new ConfrenceAdapter();
			// The fragment is the adapter's click listener, so clicks on conference rows
			// (item_meetrc, iv_detail, iv_del) arrive in onClick.
			mConfrenceAdapter.setListener(this);
			lvMeetLog.setAdapter(mConfrenceAdapter);	
			//拨号弹窗
			View vDailCall = inflater.inflate(R.layout.include_dial_call, null); 
			
			// Full width, height wrapped to its content.
			popDial = new PopupWindow(vDailCall,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);	
			popDial.setAnimationStyle(R.style.anim_pop_dialpad);
			vDailCall.findViewById(R.id.iv_dialout).setOnClickListener(this);//拨打
			vDailCall.findViewById(R.id.iv_dial_gone).setOnClickListener(this);//释放键盘
			vDailCall.findViewById(R.id.iv_dial_contact).setOnClickListener(this);//转到联系人
			//广告
			ininBanner();
		} else {
			ViewGroup parent = (ViewGroup) group.getParent();
			if (parent != null) {
				parent.removeView(group);
			}
		}
		return group;
	}

	/**
	 * Builds the banner from the ad JSON stored by OtherConfApp: the array under
	 * ADManager.PAGE_TAB_DIAL becomes one BusinessPojo per object, and a missing ad_type, url or
	 * img becomes "". A parse error is printed and keeps the entries read before it. With at least
	 * one entry the banner auto-plays; with none it is hidden.
	 */
	private void ininBanner() {

		imageIndicatorView = (ImageIndicatorView) group.findViewById(R.id.ad_dailpad);
		List<BusinessPojo> listBusinessBanner = new ArrayList<BusinessPojo>();
		String ads=OtherConfApp.getADS(AppConfigure.getAppContext());
		if (!TextUtils.isEmpty(ads)) {
			try {
				JSONObject json = new JSONObject(ads);
				if (!json.isNull(ADManager.PAGE_TAB_DIAL)) {
					JSONArray array = json.getJSONArray(ADManager.PAGE_TAB_DIAL);
					if (array != null && array.length() > 0) {
						for (int i = 0, size = array.length(); i < size; i++) {
							JSONObject adjson = array.getJSONObject(i);

							BusinessPojo bp = new BusinessPojo();
							// ad_type is stored in top_flag, and the click handler checks it for
							// "inner".
							bp.top_flag = adjson.isNull("ad_type") ? "" : adjson.getString("ad_type");//inner 表示app内浏览器浏览商家url 否则为外部
							bp.url = adjson.isNull("url") ? "" : adjson
									.getString("url");
							bp.icon = adjson.isNull("img") ? "" : adjson
									.getString("img");
							listBusinessBanner.add(bp);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (listBusinessBanner != null && listBusinessBanner.size() > 0) {
			imageIndicatorView.setupLayoutByUrl(listBusinessBanner);
		
			imageIndicatorView.show();

			AutoPlayManager autoBrocastManager = new AutoPlayManager(
					imageIndicatorView);
			autoBrocastManager.setBroadcastEnable(true);
			autoBrocastManager.setBroadCastTimes(5);// 用来设置轮播次数
			autoBrocastManager.setBroadcastTimeIntevel(3000, 3000);// 设置轮播的时间间隔
			autoBrocastManager.loop();
			imageIndicatorView
					.setOnItemClickListener(new OnItemClickListener2() {

						@Override
						public void OnItemClick(View v, int position) {
							// A click acts only when the url has at least 10 characters: "inner"
							// opens WebViewActivity with the url as the "url" extra, and any other
							// type opens it with an ACTION_VIEW intent.
							BusinessPojo bp = listBusinessBanner
									.get(position);
							if (!TextUtils.isEmpty(bp.url)
									&& bp.url.length() >= 10) {
								if ("inner".equals(bp.top_flag)) {
									Intent intent = new Intent(getActivity(),
											WebViewActivity.class);
									intent.putExtra("url", bp.url);
									gotoActivity(intent);
								} else {
									Intent intent = new Intent(
											Intent.ACTION_VIEW, Uri.parse(bp.url));
									gotoActivity(intent);
								}

							}
						}
					});
		}else{
			imageIndicatorView.setVisibility(View.GONE);	
		}

	}

	/**
	 * listview盖在键盘上，点击listview和点击键盘的效果
	 */
	View.OnTouchListener onTouchLis=new View.OnTouchListener() {		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Any touch on a list hides the visible keypad; returning false lets the list still
			// scroll and take item clicks.
			if(ivDialPad.getVisibility()==View.VISIBLE){
				goneDialpad();
			}
			return false;
		}
	};
	
	/**
	 * Mirrors onCreate: the subscriptions are removed and the key-tone player is released before
	 * the base class finishes.
	 */
	@Override
	public void onDestroy() {
		NotificationCenter.defaultCenter().unsubscribe(DialPadStateEvent.class, this);
		NotificationCenter.defaultCenter().unsubscribe(ClearDialPadNumEvent.class, this);
		CallLogManager.getInstance().unsubscriber(this);
		ContactManager.getInstance().unsubscriber(this);
		// The conference log manager is torn down before this fragment unsubscribes from it.
		ConfrenceLogManager.getInstance().destory();
		ConfrenceLogManager.getInstance().unsubscriber(this);
		//停止声音管理
		KeyVoiceUtil.getInstance().destroy();
		super.onDestroy();
	}
	/**
	 * Handles events by type. For DialPadStateEvent the animation is skipped only when the keypad
	 * is already shown and a show is requested; a hide request always animates. For example,
	 * show=true while mIsDialpadShow is false animates in, and show=false animates out even if the
	 * keypad is already hidden.
	 */
	@Override
	public void onEvent(BaseEvent event) {	
		NLog.d(TAG, "onEvent %s", event);
		if(event instanceof DialPadStateEvent) {
			boolean show = ((DialPadStateEvent) event).dialpadState;
			if(!show || !mIsDialpadShow) {
				keypadAnim(show);
			}
			mIsDialpadShow = show;
		} else if (event instanceof ClearDialPadNumEvent) {
			etCallNumber.setText("");
		} else if (event instanceof CallLogEvent) {
			// Code 202 only redraws rows from the data already held; any other call log code
			// re-reads the list from CallLogManager.
			if (((CallLogEvent)event).eventCode == 202) {
				mCallLogAdapter.notifyDataSetChanged();
			} else {				
				mListCallLog =CallLogManager.getInstance().getCallLogData();
				mCallLogAdapter.onDataChanged(mListCallLog);
			}
		} else if (event instanceof ContactEvent) {
			//联系人清空/删除
			if(((ContactEvent) event).eventCode == 201) {
				mCallLogAdapter.notifyDataSetChanged();
			}
		} else if (event instanceof ConfrenceEvent) {//会议
			// The list is always reloaded. While the meeting list is visible it gets the data and
			// turns into the empty placeholder once the list is empty; while the placeholder is
			// shown it turns back into the list when data appears. On the call log tab both are
			// hidden, so only mListConfrence changes, and it is used on the next tab switch.
			mListConfrence = ConfrenceLogManager.getInstance().getConfrenceLog();
			if(lvMeetLog.getVisibility() == View.VISIBLE) {
				mConfrenceAdapter.onDataChanged(mListConfrence);
				if(mListConfrence.size() == 0) {
					lvMeetLog.setVisibility(View.GONE);
					vNoMeet.setVisibility(View.VISIBLE);
				}
			} else {
				if(vNoMeet.getVisibility() == View.VISIBLE && mListConfrence.size() != 0) {
					lvMeetLog.setVisibility(View.VISIBLE);
					vNoMeet.setVisibility(View.GONE);
					mConfrenceAdapter.onDataChanged(mListConfrence);
				}
			}
		}
	}

	/**
	 * Starts the show or hide animation on the keypad. At the start of a show it reopens the popup
	 * if a number is typed, returns to the call log tab and makes the keypad visible. At the end
	 * of a hide it sets the keypad to GONE so it stays hidden after the animation.
	 */
	private void keypadAnim(final boolean show) {
		Animation ani = AnimationUtils.loadAnimation(getActivity(), show ? R.anim.keypad_show : R.anim.keypad_hidden);
		vDialPad.startAnimation(ani);
		ani.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				try {
					if(show) {
						if(etCallNumber.length() > 0 && !popDial.isShowing()) {
							popDial.showAtLocation(vDialPad, Gravity.BOTTOM, 0,0);	
							popDial.update();
						}
						vCallLog.setSelected(true);
						vMeet.setSelected(false);
						lvCallLog.setVisibility(View.VISIBLE);
						lvMeetLog.setVisibility(View.GONE);
						vNoMeet.setVisibility(View.GONE);
						vDialPad.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if(!show) {
					vDialPad.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Shared click handler for the fragment's buttons, the popup buttons and the conference
	 * adapter's row views.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_gotomeetimg:
			gotoActivity(MeettingActivity.class);
			break;
		case R.id.iv_dial_gone:// 隐藏
			goneDialpad();
			break;
		case R.id.iv_dialout:// 拨打
			// Spaces are stripped before checking. A number shorter than 7 digits is refused
			// unless it is exactly "10089". One starting with 1 must pass isMobilePhone (again
			// except "10089"), one starting with 0 must pass isLocalPhone, and the network must be
			// up. For example, "123456" stops at the short-number toast.
			String callNum = etCallNumber.getText().toString().replaceAll(" ", "");
            if(callNum.length() < 7 &&!"10089".equals(callNum)){
                Toast.makeText(getActivity(), R.string.short_num, Toast.LENGTH_SHORT).show();
                break;
            }
            if (callNum.startsWith("1") && !PhoneUtil.isMobilePhone(callNum)&&!"10089".equals(callNum)) {
        		Toast.makeText(getActivity(), R.string.tip_errormobile, Toast.LENGTH_SHORT).show();
        		break;
        	}
            if(callNum.startsWith("0") && !PhoneUtil.isLocalPhone(callNum)){
                Toast.makeText(getActivity(),R.string.tip_errorphone, Toast.LENGTH_SHORT).show();
                break;
            }
            
			if(!SystemUtil.isNetworkAvailable()){
				Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
				break;
			}

			Intent intent = new Intent(getActivity(), CallWaitActivity.class);
			// When exactly one contact matched and its displayPhone equals the typed number, the
			// contact goes as the "conatct" extra; otherwise the raw number goes as "phone".
			if(mListFilter != null && mListFilter.size() == 1 && callNum.equals(mListFilter.get(0).displayPhone)){
				intent.putExtra("conatct", mListFilter.get(0));
			} else {
				intent.putExtra("phone", callNum);
			}
			gotoActivity(intent);
			break;
		case R.id.iv_dial_contact:// 联系人
			TabSwitchEvent eventContact = new TabSwitchEvent();
			// Asks for tab index 1 through a TabSwitchEvent, then closes the dial popup.
			eventContact.tabIndex = 1;
			NotificationCenter.defaultCenter().publish(eventContact);
			popDial.dismiss();
			break;
		case R.id.iv_addcontact://添加号码到联系人
			String ph = etCallNumber.getText().toString().replaceAll(" ", "");
			// Passes the typed number with spaces removed and an empty second argument.
			ContactManager.addNewContact(getActivity(),ph,"");
			break;
		case R.id.tv_calllog:
			lvMeetLog.setVisibility(View.GONE);
			vNoMeet.setVisibility(View.GONE);
			lvCallLog.setVisibility(View.VISIBLE);
			vCallLog.setSelected(true);
			vMeet.setSelected(false);
			break;
		case R.id.tv_meet:
			lvCallLog.setVisibility(View.GONE);
			// mListConfrence stays null until the first ConfrenceEvent, so the placeholder shows
			// until then.
			if (mListConfrence == null || mListConfrence.size() == 0) {
				lvMeetLog.setVisibility(View.GONE);
				vNoMeet.setVisibility(View.VISIBLE);	
			} else {
				lvMeetLog.setVisibility(View.VISIBLE);
				vNoMeet.setVisibility(View.GONE);
				mConfrenceAdapter.onDataChanged(mListConfrence);
			}
			// Opening the meeting tab hides the keypad; showing it again in keypadAnim switches
			// back to the call log tab.
			goneDialpad();
			vCallLog.setSelected(false);
			vMeet.setSelected(true);
			break;
		case R.id.ll_dial_set://拨号设置
			gotoActivity(DialSetActivity.class);
			break;
		case R.id.ll_dial_del:// 删除
			// Removes the last digit of the unspaced number and regroups the rest, e.g. "1380013"
			// becomes "138001" before phoneSubsection spaces it. On an empty field it only shows
			// the call log list.
			String number = etCallNumber.getText().toString().replaceAll(" ", "");
			int length = number.length();
			if (length > 0) {
				etCallNumber.setText(PhoneUtil.phoneSubsection(number.substring(0, length - 1)));
			}else{
				lvCallLog.setVisibility(View.VISIBLE);//清空号码，显示最近通话				
			}
			break;
			
			
			
			
		case R.id.item_meetrc:
			// On the row view the tag holds another view, and that view's tag holds the Confrence.
			Confrence mc = (Confrence) ((View)view.getTag()).getTag();
			Intent inmc = new Intent(getActivity(), MeettingActivity.class);
			inmc.putExtra("meetData", mc);
			gotoActivity(inmc);
			break;
		case R.id.iv_detail:
			Confrence m = (Confrence) view.getTag();
			Intent inm = new Intent(getActivity(), MeetDetialActivity.class);
			inm.putExtra("meetData", m);
			gotoActivity(inm);
			break;
		case R.id.iv_del:
			// The delete button hides at once, and the entry is removed from ConfrenceLogManager
			// by its id.
			view.setVisibility(View.GONE);
			Confrence md = (Confrence) view.getTag();
			ConfrenceLogManager.getInstance().delById(md.id);
			break;
		}
	}
	/**
	 * 隐藏键盘
	 */
	public void goneDialpad() {
		// Only while the keypad is shown: it publishes a hide event, which this fragment's onEvent
		// turns into the hide animation, and dismisses the popup. An exception here, e.g. from a
		// missing activity, is printed and ignored.
		if(mIsDialpadShow) {
			DialPadStateEvent event = new DialPadStateEvent();
			event.dialpadState = false;
			NotificationCenter.defaultCenter().publish(event);
			try {
				if (!getActivity().isFinishing() && popDial != null		
						&& popDial.isShowing()) {
					popDial.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	OnClickListener mClickLisForDigit = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag gives the KEYS index. The digit is appended to the unspaced number, the
			// whole number is regrouped, and the digit's tone plays when the tone setting is on.
			int index = Integer.parseInt(v.getTag().toString());
			String number = etCallNumber.getText().toString().replaceAll(" ", "");
			int cnum = KEYS[index];
            etCallNumber.setText(PhoneUtil.phoneSubsection(number +cnum));
			if(OtherConfApp.getIsToneOpen(getActivity())){
				KeyVoiceUtil.getInstance().play(cnum);
			}			
		}
	};
	
	
	/**
	 * Maps a key tag to its digit; the order matches idsDigit, so index 9 is 0.
	 */
	private static final int[] KEYS ={
            1,2,3,4,5,6,7,8,9,0
	};

	OnLongClickListener mLongClickLis = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// Returning true consumes the long press, so the delete click does not also fire.
			etCallNumber.setText("");
			return true;
		}
	};
	
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Reads the whole field instead of s. setText resets the selection, so the cursor is
			// moved back to the end after each change.
			final String callNum = etCallNumber.getText().toString().replaceAll(" ", "");
			filterContact(callNum);
			etCallNumber.setSelection(etCallNumber.length());
			try {
				// Every change here goes through setText, which replaces the whole text, so count
				// is the new length and 0 means the field was emptied: the title returns and the
				// popup and area label hide.
				if (count == 0) {
					tvTitle.setVisibility(View.VISIBLE);
					popDial.dismiss();
					tvArea.setText("");
					tvArea.setVisibility(View.GONE);
				} else {
					tvTitle.setVisibility(View.GONE);
					if(!popDial.isShowing()) {
						popDial.showAtLocation(vDialPad, Gravity.BOTTOM, 0,0);	
						popDial.update();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		private void filterContact(final String callNum) {
			// An empty number restores the call log. Otherwise the search is posted to lvFilter's
			// message queue, so it runs on the UI thread after this change ends, and the area
			// lookup runs only when no contact matched.
			if (callNum.length() == 0) {
				lvCallLog.setVisibility(View.VISIBLE);
				lvFilter.setVisibility(View.GONE);
			} else {
				lvFilter.post(new Runnable() {
					@Override
					public void run() {
						mListFilter = ContactManager.getInstance().searchByT9(callNum);
						if(mListFilter.size() > 0){
							tvArea.setVisibility(View.GONE);
						}else{
							queryArea(callNum);
						}
						mFilterAdapter.onDataChanged(mListFilter);
						lvCallLog.setVisibility(View.GONE);
						lvFilter.setVisibility(View.VISIBLE);
						lvFilter.setSelection(0);
					}
				});
			}
		}

		// Looks up an area only for a number that starts with 1 and has 7 to 11 digits, or starts
		// with 0 and has 3 to 12 digits; "0101234" (7 digits) qualifies, "123456" does not.
		private void queryArea(final String cnum) {
			int len = cnum.length();
			String area = "";
			if((cnum.startsWith("1") && cnum.length() >= 7 && len <= 11) || (cnum.startsWith("0") && len > 2 && len < 13)) {
			    area = LocatHelper.getInstance().getArea(cnum);				
				if(" ".equals(area)) {
					// A single-space result means the area is not ready; a one-time LocatEvent
					// listener sets the label later if at least two digits remain, and it
					// unsubscribes itself after the first event.
					LocatHelper.getInstance().subscriber(new Subscriber<LocatEvent>() {
						@Override
						public void onEvent(LocatEvent e) {
							if(etCallNumber.length() > 1) {
								tvArea.setText(e.locatArea);
								if(tvArea.length() > 3 && (mListFilter == null || mListFilter.size() == 0)){
									tvArea.setVisibility(View.VISIBLE);
								}
							}
							LocatHelper.getInstance().unsubscriber(this);
						}
					});
				}
			}
			// The label shows only for an area longer than 3 characters with no contact matches;
			// the single-space result stays hidden until the LocatEvent arrives.
			if(TextUtils.isEmpty(area) || area.length() <= 3 || (mListFilter != null && mListFilter.size() != 0)) {
				tvArea.setVisibility(View.GONE);
			} else {
				tvArea.setVisibility(View.VISIBLE);
				tvArea.setText(area);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		@Override
		public void afterTextChanged(Editable s) {}
	};
	
	/**
	 * Opens the call log detail with the entry and its position; any exception, such as a stale
	 * position, is printed and ignored.
	 */
	AdapterView.OnItemClickListener itemClickLisCallLog = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				CallLogData data = mCallLogAdapter.getItem(position);
				Intent intc = new Intent(getActivity(), CalllogDetailActivity.class);
				intc.putExtra("extra_calllog_name", data);
				intc.putExtra("extra_calllog_index", position);
				gotoActivity(intc);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Opens the contact detail for the tapped T9 match, passing the contact and its position in
	 * the filter list.
	 */
	AdapterView.OnItemClickListener itemClickLisFilter = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				ContactInfo data = mFilterAdapter.getItem(position);
				Intent intc = new Intent(getActivity(), ContactDetailActivity.class);
				intc.putExtra("extra_name_contact_info", data);
				intc.putExtra("extra_name_contact_index", position);
				gotoActivity(intc);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
