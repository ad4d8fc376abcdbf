/*
 * Common base for the screens. Each instance joins a static list in onCreate and leaves it in
 * onDestroy, which lets finishActivityStack close them all. onStart and onStop report to the
 * application object, and onResume and onPause keep MyActivityManager's current-activity mark.
 * Subclasses wire the back icon to this class's onClick through setTitle or fillTitle, unless they
 * override onClick. Network callbacks close the inherited loadingDialog through dismissLoading.
 */
package com.jalderix.mobile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalderix.mobile.YXApplication;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.util.DownloadUtil;
import com.jalderix.mobile.view.CustomDialog;
import com.jalderix.wns.MyActivityManager;
import com.jalderix.yic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: the title bar (include_title), toasts, dialogs, the update dialog,
 * the stack of live screens and the start/stop counting for WNS background mode.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	/** The value of forced_flag that makes an update compulsory. */
	private static final String FORCED_UPDATE = "1";

	/**
	 * Every access locks the list itself. The list holds strong references, so a screen stays in
	 * it until its own onDestroy runs.
	 */
	private static final List<Activity> sActivityStack = new ArrayList<Activity>();

	protected Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		synchronized (sActivityStack) {
			sActivityStack.add(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		YXApplication.main.activityStarted(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyActivityManager.getInstance().setCurrentActiveActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The mark is cleared only if it still points here, so a mark already set by another
		// screen is kept.
		if (MyActivityManager.getInstance().getCurrentActiveActivity() == this) {
			MyActivityManager.getInstance().setCurrentActiveActivity(null);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		YXApplication.main.activityStopped(this);
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy. If finishActivityStack has already cleared the list,
		// remove simply finds nothing.
		synchronized (sActivityStack) {
			sActivityStack.remove(this);
		}
		super.onDestroy();
	}

	/** Closes the loading dialog if it is up. */
	protected void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog.cancel();
		}
	}

	/** Finishes every live screen. */
	public static void finishActivityStack() {
		List<Activity> list;
		synchronized (sActivityStack) {
			// Copied and cleared under the lock, then finished outside it. The onDestroy removals
			// that follow therefore never touch the list being iterated.
			list = new ArrayList<Activity>(sActivityStack);
			sActivityStack.clear();
		}
		for (Activity a : list) {
			a.finish();
		}
	}

	/** The title bar's back icon closes the screen. */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_title_left) {
			finish();
		}
	}

	/** Platform fragments: the fragment manager of this activity. */
	public FragmentManager getSupportFragmentManager() {
		// Returns the platform FragmentManager despite sharing its name with the support-library
		// method.
		return getFragmentManager();
	}

	/**
	 * Fills the title bar; an icon of 0 hides that icon.
	 */
	public void setTitle(int titleRes, int leftIconRes, int rightIconRes,
			View.OnClickListener l) {
		// Searches from the decor view, so the title views must belong to this activity's content.
		fillTitle(getWindow().getDecorView(), titleRes, leftIconRes,
				rightIconRes, l);
	}

	/** Fills the title bar (include_title) found inside root. */
	public static void fillTitle(View root, int titleRes, int leftIconRes,
			int rightIconRes, View.OnClickListener l) {
		TextView tvTitle = (TextView) root.findViewById(R.id.tv_title);
		// A title of 0 keeps the layout's own text.
		if (titleRes != 0) {
			tvTitle.setText(titleRes);
		}
		fillIcon((ImageView) root.findViewById(R.id.iv_title_left),
				leftIconRes, l);
		fillIcon((ImageView) root.findViewById(R.id.iv_title_right),
				rightIconRes, l);
	}

	private static void fillIcon(ImageView iv, int iconRes,
			View.OnClickListener l) {
		// A hidden icon keeps any listener it had before. A shown icon gets l, usually the
		// activity, so its onClick receives iv_title_left.
		if (iconRes == 0) {
			iv.setVisibility(View.GONE);
		} else {
			iv.setImageResource(iconRes);
			iv.setVisibility(View.VISIBLE);
			iv.setOnClickListener(l);
		}
	}

	public void gotoActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void gotoActivity(Intent it) {
		startActivity(it);
	}

	public void gotoActivity(Intent it, int requestCode) {
		startActivityForResult(it, requestCode);
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/** Null or empty text shows nothing. */
	public void showToast(String text) {
		// Lets callers pass a server msg directly: null or empty shows no toast at all.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** A message box with an OK button. */
	public void showDialog(String title, String message) {
		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(title);
		dialog.setMessage(message);
		// The single button only closes the dialog; its index is not checked.
		dialog.setOtherButtons(new int[] { R.string.com_ok });
		dialog.setListener(new CustomDialog.ActionListener() {
			@Override
			public void onClick(CustomDialog dialog, int buttonIndex) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * The update dialog. It keeps the version in OtherConfApp.newVersion; OK starts the download
	 * (a failure opens DownloadedActivity with the result code). A forced update has no cancel
	 * button and cannot be dismissed.
	 */
	public void showNewVersion(String version, String tips,
			final String downUrl, String forcedFlag) {
		// Stored before the dialog shows, so it stays set whether or not the user accepts.
		OtherConfApp.newVersion = new String[] { version, tips, downUrl,
				forcedFlag };
		// Only the exact string "1" forces the update. Null or any other value gives an optional
		// update.
		boolean forced = FORCED_UPDATE.equals(forcedFlag);
		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(getString(R.string.wxts));
		// With no tips, the message is the version alone.
		dialog.setMessage(TextUtils.isEmpty(tips) ? version : version + "\n"
				+ tips);
		dialog.setCancelable(!forced);
		if (!forced) {
			dialog.setCancelButton(R.string.com_cancel);
		}
		dialog.setOtherButtons(new int[] { R.string.com_ok });
		dialog.setListener(new CustomDialog.ActionListener() {
			@Override
			public void onClick(CustomDialog dialog, int buttonIndex) {
				dialog.dismiss();
				// Only index 1 starts the download; any other index just closes the dialog.
				if (buttonIndex == 1) {
					int result = DownloadUtil.getInstace().startDownload(
							downUrl, null);
					if (result != DownloadUtil.RESULT_SUCCESS) {
						Intent it = new Intent(BaseActivity.this,
								DownloadedActivity.class);
						it.putExtra("result", result);
						gotoActivity(it);
					}
				}
			}
		});
		dialog.show();
	}
}
