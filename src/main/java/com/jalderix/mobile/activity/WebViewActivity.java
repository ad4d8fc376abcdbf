/*
 * Shows one web page, loaded from the "url" extra, in a WebView. The title is the "title" resource
 * id when given, else the "title_bar" text, and only when neither is present does the page's own
 * title replace it; fixedTitle records which case applies. http and https links stay in the view,
 * while other schemes and downloads are handed to the system as VIEW intents. Back steps through
 * the WebView history before closing, and the activity's resume, pause and destroy are passed on
 * to the WebView.
 */
package com.jalderix.mobile.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jalderix.yic.R;

/**
 * 内嵌网页；extra "url"，标题取 "title"(int) 或 "title_bar"，都没有时用网页标题
 */
public class WebViewActivity extends BaseActivity {
	private WebView webView;
	private View loadingLayout;
	private TextView tvTitle;
	private boolean fixedTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		Intent it = getIntent();
		int title = it.getIntExtra("title", 0);
		// An id of 0 means the "title" extra was absent, so web_title shows until a bar text or
		// page title replaces it.
		setTitle(title != 0 ? title : R.string.web_title, R.drawable.ic_back, 0, this);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		String titleBar = it.getStringExtra("title_bar");
		fixedTitle = title != 0 || !TextUtils.isEmpty(titleBar);
		// The bar text is applied only when there is no resource title, since a resource title
		// already set takes precedence.
		if (title == 0 && fixedTitle) {
			tvTitle.setText(titleBar);
		}
		loadingLayout = findViewById(R.id.ll_web_loading);
		webView = (WebView) findViewById(R.id.wv_web);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.setWebViewClient(new WebViewClient() {
			// http(s) 在本页打开，其它协议交给系统
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					// The prefix test is on the lowercased URL, so "HTTPS" also stays in the view.
					// Any other scheme goes to an ACTION_VIEW intent, and a scheme no app handles
					// throws, which the catch absorbs. Returning true in every case means the
					// WebView never follows a link on its own.
					if (url.toLowerCase().startsWith("http")) {
						view.loadUrl(url);
					} else {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The loading layout is hidden once progress reaches 100.
				if (newProgress == 100) {
					loadingLayout.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (!fixedTitle && !TextUtils.isEmpty(title)) {
					tvTitle.setText(title);
				}
			}
		});
		// 下载交给浏览器
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// EXTRA_APPLICATION_ID tells the browser which app sent the link, so it can
					// reuse the same window for repeated downloads from this app.
					intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		webView.loadUrl(it.getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_title_left) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// Back pops one page of WebView history and closes the screen only when there is none
		// left.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the activity's own teardown.
		webView.destroy();
		super.onDestroy();
	}
}
