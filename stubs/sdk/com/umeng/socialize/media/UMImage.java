// Stand-in for the Umeng social share SDK (com.umeng.socialize.media.UMImage; outside SDK, not shipped here).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/** An image to share: a resource id, a URL or path, a Bitmap or a File, kept as given. */
public class UMImage {
	private final Object source;

	public UMImage(Context ctx, int resId) {
		source = resId;
	}

	public UMImage(Context ctx, String urlOrPath) {
		source = urlOrPath;
	}

	public UMImage(Context ctx, Bitmap bitmap) {
		source = bitmap;
	}

	public UMImage(Context ctx, File file) {
		source = file;
	}

	public Object getSource() {
		return source;
	}
}
