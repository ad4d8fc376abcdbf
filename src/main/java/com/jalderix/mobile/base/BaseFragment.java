/*
 * Shared helpers for fragment pages; each acts through the hosting activity, so the fragment must
 * be attached when they run.
 */
package com.jalderix.mobile.base;

import android.app.Fragment;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.jalderix.mobile.activity.BaseActivity;
import com.jalderix.yic.R;

/**
 * Base of the tab pages (platform fragments): title bar, activity starts and toasts.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

	/** The title bar's back icon closes the hosting screen. */
	@Override
	public void onClick(View v) {
		// Clicks on any other view do nothing here.
		if (v.getId() == R.id.iv_title_left) {
			getActivity().finish();
		}
	}

	/** Fills the title bar inside root; an icon of 0 hides that icon. */
	public void setTitle(View root, int titleRes, int leftIconRes,
			int rightIconRes, View.OnClickListener l) {
		// Delegates to BaseActivity, so fragments and activities lay out the title bar the same
		// way.
		BaseActivity.fillTitle(root, titleRes, leftIconRes, rightIconRes, l);
	}

	public void gotoActivity(Class<?> cls) {
		// Builds an explicit intent from the hosting activity to cls.
		startActivity(new Intent(getActivity(), cls));
	}

	public void gotoActivity(Intent it) {
		startActivity(it);
	}

	public void showToast(int resId) {
		Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
	}

	/** Null or empty text shows nothing. */
	public void showToast(String text) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}
}
