package com.jalderix.mobile.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * The image loader's downloader, with the app's connect and read timeouts (ms).
 */
public class YXImageDownloader extends BaseImageDownloader {

	public YXImageDownloader(Context context, int connectTimeout, int readTimeout) {
		super(context, connectTimeout, readTimeout);
	}
}
