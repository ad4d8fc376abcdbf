package com.jalderix.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

import com.jalderix.mobile.activity.WebViewActivity;
import com.jalderix.mobile.app.ADManager;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.yic.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the ads saved for one page code and flips between them when there are several.
 */
public class AdsViewFliper extends ViewFlipper implements View.OnClickListener {
	private String page;

	public AdsViewFliper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean initad(String page, Activity act, View parent) {
		return initad(page, act, parent, null);
	}

	/**
	 * Builds one view per ad of the page through ADManager. The parent is shown only when an ad
	 * was added. Returns true when none was.
	 */
	public boolean initad(String page, Activity act, View parent, Handler handler) {
		this.page = page;
		stopFlipping();
		removeAllViews();
		String ads = OtherConfApp.getADS(act);
		if (!TextUtils.isEmpty(ads)) {
			try {
				JSONObject json = new JSONObject(ads);
				JSONArray array = json.isNull(page) ? null : json.getJSONArray(page);
				for (int i = 0; array != null && i < array.length(); i++) {
					View v = ADManager.getInstance().getAdView(act, this, handler, page,
							array.getJSONObject(i));
					if (v != null) {
						// Own ads carry their type and url as tags; sdk views handle their clicks.
						if (v.getTag(R.string.tag_adtype) != null) {
							v.setOnClickListener(this);
						}
						addView(v);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		boolean empty = getChildCount() == 0;
		if (parent != null) {
			parent.setVisibility(empty ? View.GONE : View.VISIBLE);
		}
		if (getChildCount() > 1) {
			setFlipInterval(5000);
			startFlipping();
		}
		return empty;
	}

	@Override
	public void onClick(View v) {
		String type = (String) v.getTag(R.string.tag_adtype);
		String url = (String) v.getTag(R.string.tag_adurl);
		// Same rule as the dial banner: only URLs of at least 10 characters are opened.
		if (TextUtils.isEmpty(url) || url.length() < 10) {
			return;
		}
		Intent intent;
		if (ADManager.TYPE_INNER.equals(type)) {
			intent = new Intent(getContext(), WebViewActivity.class);
			intent.putExtra("url", url);
		} else if (ADManager.TYPE_OUTER.equals(type) || ADManager.TYPE_APP.equals(type)) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		} else {
			return;
		}
		getContext().startActivity(intent);
	}

	public void onDestroy() {
		stopFlipping();
		ADManager.getInstance().onDestroy(page);
	}
}
