/*
 * Resolves the storage root once and builds named subfolders under it, so getDir("crash") gives
 * <root>/crash.
 */
package com.quabevia.framework.app;

import android.content.Context;

import java.io.File;

/**
 * Gives the app's named folders: &lt;external files dir, or files dir when there is none&gt;/&lt;name&gt;.
 */
public class DirectoryContext {

	private final Context mContext;
	private File mRoot;

	public DirectoryContext(Context context) {
		mContext = context;
	}

	/** The folder for name, created when missing; the same folder on every call. */
	public File getDir(String name) {
		File dir = new File(getRoot(), name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Synchronized so concurrent first calls resolve the root once; getExternalFilesDir returns
	 * null when shared storage is unavailable, hence the fallback to the files dir.
	 */
	private synchronized File getRoot() {
		if (mRoot == null) {
			File root = mContext.getExternalFilesDir(null);
			mRoot = root != null ? root : mContext.getFilesDir();
		}
		return mRoot;
	}
}
