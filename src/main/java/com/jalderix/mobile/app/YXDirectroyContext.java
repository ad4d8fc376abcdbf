/*
 * Binds the app's directory setup to a Context by passing it to DirectoryContext; it adds nothing
 * of its own.
 */
package com.jalderix.mobile.app;

import android.content.Context;

import com.quabevia.framework.app.DirectoryContext;

/**
 * The app's folders: "image" (image cache), "cache" (photos, update package), "crash" (crash logs).
 */
public class YXDirectroyContext extends DirectoryContext {

	public YXDirectroyContext(Context context) {
		super(context);
	}
}
