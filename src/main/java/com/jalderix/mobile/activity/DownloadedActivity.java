/*
 * Reads the "result" code passed after a download ends and either opens the finished file or shows
 * a notice. Codes 0 and -1 call init, which looks up the shared DownloadUtil record and launches a
 * viewer for the saved file, then finishes. Codes 1 and 2 show a dialog that can't be cancelled,
 * and its only button finishes the activity.
 */
package com.jalderix.mobile.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.quabevia.framework.app.AppConfigure;
import com.jalderix.mobile.util.DownloadUtil;
import com.jalderix.mobile.util.SystemUtil;
import com.jalderix.mobile.view.CustomDialog;
import com.jalderix.yic.R;

import java.io.File;

/**
 * 下载结束后转向此界面，根据情况进入应用或提示
 */
public class DownloadedActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stays empty for codes 0 and -1, so no dialog is built for those paths.
		String mes = "";
		switch (getIntent().getIntExtra("result", -1)) {
		case 0:// continue
			init();
			return;
		case 1: // no_sdcard
			mes = getString(R.string.no_sdcard);
			break;
		case 2: // err
			mes = getString(R.string.download_err);
			break;
		case -1:
			init();
			break;
		}
		if (mes != "") {
			CustomDialog dialog = new CustomDialog(this);
			dialog.setTitle(getString(R.string.wxts));
			dialog.setMessage(mes);
			dialog.setCancelable(false);
			dialog.setOtherButtons(new int[] { R.string.com_ok });
			dialog.setListener(new CustomDialog.ActionListener() {
				@Override
				public void onClick(CustomDialog dialog, int buttonIndex) {
					finish();
				}
			});
			dialog.show();
		}
	}

	void init() {
		DownloadUtil.DownloadInfo di = DownloadUtil.getInstace().getDownloadInfo();
		if (di != null) {
			// Needs a known positive length and at least that many bytes received. A record with
			// fileLength 0, or 500 of 1000 bytes, opens nothing.
			if (di.fileLength > 0 && di.curLength >= di.fileLength) {
				// The path is joined with no separator, so savePath must already end with one.
				File file = new File(di.savePath + di.fileNa + "." + di.fileEx);

				Intent intent = new Intent();
				// NEW_TASK is required because the start below goes through the application
				// context, not an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				String type = SystemUtil.getMIMEType(file);
				intent.setDataAndType(Uri.fromFile(file), type);

				AppConfigure.getAppContext().startActivity(intent);
			}
		}
		// Runs whether or not a viewer was launched.
		finish();
	}
}
