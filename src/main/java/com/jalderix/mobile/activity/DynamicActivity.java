/*
 * Runs a downloaded plugin: onCreate loads the ENTRY class from the jar named by the "dexname"
 * extra in the private "outdex" directory, creates it, calls its onCreate and shows the view it
 * builds, while onDestroy forwards to the plugin. Any failure while loading shows an error toast
 * and closes the activity.
 */
package com.jalderix.mobile.activity;

import android.os.Bundle;

import com.jalderix.mobile.app.DynamicManager;
import com.jalderix.yic.R;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * 运行下载的插件jar（DynamicManager.loadjar 下到 getDir("outdex", 0)/"dexname"）。
 * 插件的入口类固定为 ENTRY，实现 DynamicManager.IDynamic，有无参构造。
 */
public class DynamicActivity extends BaseActivity {

	/** 插件jar里的入口类名 */
	public static final String ENTRY = "com.jalderix.mobile.dynamic.DynamicImpl";

	/**
	 * Stays null when loading failed, which is why onDestroy checks it before forwarding.
	 */
	private DynamicManager.IDynamic dynamic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File dir = getDir("outdex", MODE_PRIVATE);
		File jar = new File(dir, getIntent().getStringExtra("dexname"));
		try {
			// 目标SDK 34起，动态加载的dex文件须只读
			jar.setReadOnly();
			DexClassLoader loader = new DexClassLoader(jar.getAbsolutePath(), dir.getAbsolutePath(), null,
					getClassLoader());
			dynamic = (DynamicManager.IDynamic) loader.loadClass(ENTRY).newInstance();
			dynamic.onCreate();
			setContentView(dynamic.loadView(this));
		} catch (Exception e) {
			e.printStackTrace();
			showToast(R.string.find_loadjar_error);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (dynamic != null) {
			dynamic.onDestroy();
		}
		super.onDestroy();
	}
}
