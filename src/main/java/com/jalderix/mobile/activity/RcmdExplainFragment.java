/*
 * Fragment that shows a help web page in a WebView. On a fresh start it loads the help_desc URL
 * from OtherConfApp.rcmdPojo; otherwise it restores the saved WebView state. The WebView, the
 * fullscreen custom view and the chrome client are kept in static fields so that the static onBack
 * can reach them, and onDestroy clears them, after which onBack returns false. http and https
 * links stay in the WebView, while other schemes and downloads are handed to ACTION_VIEW intents.
 * For fullscreen content, the custom view takes the WebView's place inside frameLayout.
 */
package com.jalderix.mobile.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.base.BaseFragment;
import com.jalderix.yic.R;

/**
 * 推荐说明网页
 */
public class RcmdExplainFragment extends BaseFragment {

    private FrameLayout frameLayout = null;
    /**
     * Static so that onBack can call onHideCustomView; each call to init replaces it.
     */
    private static WebChromeClient chromeClient = null;
    private static View myView = null; // 全屏时显示的View
    private WebChromeClient.CustomViewCallback myCallBack = null; // 退出全屏时通知的回调
    /**
     * Static and shared by every instance; each onCreateView sets it, so onBack acts on the view
     * created last.
     */
    private static WebView webView;
    /**
     * Last URL navigated to or finished loading, set by init and by the WebViewClient.
     */
    private String url;
    private View loadingLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recomd_explain, container, false);
        frameLayout = (FrameLayout) rootView.findViewById(R.id.framelayout);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.ll_loading);
        webView = (WebView) rootView.findViewById(R.id.webView_explain);
        // The restore path attaches the clients and listeners too, but loads no page over the
        // restored one.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState); // 恢复保存过的webview窗口状态
        }
        init(savedInstanceState == null);
        return rootView;
    }

    /**
     * Attaches the clients and the download and touch listeners, then loads url only when load is
     * true.
     */
    private void init(boolean load) {
        webView.setWebViewClient(wvc);
        chromeClient = new MyChromeClient();
        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(downlis);
        webView.getSettings().setBuiltInZoomControls(false); // 关闭内置缩放控件
        webView.setOnTouchListener(touchlis);
        webView.setHorizontalScrollBarEnabled(true); // 水平scroll支持
        if (OtherConfApp.rcmdPojo != null) {
            url = OtherConfApp.rcmdPojo.help_desc;
        }
        if (load) {
            webView.loadUrl(url);
        }
    }

    /**
     * Saves the WebView state so that WebView.restoreState can restore it
     * when the view is created again
     *
     * @param outState
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            if (webView != null) {
                // saveState writes the page history into outState; when that bundle comes back,
                // onCreateView restores it instead of loading url again.
                webView.saveState(outState);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * add javascript interface
     *
     * @param obj     javascript object
     * @param objName interface name
     */
    public void addJavaScriptMap(Object obj, String objName) {
        try {
            webView.addJavascriptInterface(obj, objName);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // WebView.onResume is called through reflection, and any failure, such as the method
            // not being found, is only printed.
            webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Pauses the page the same way when the fragment pauses.
            webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the statics makes onBack return false and drops the references to this
        // fragment's views.
        myView = null;
        chromeClient = null;
        webView = null;
    }

    /**
     * http links load in the WebView, other schemes are handed to the system
     */
    WebViewClient wvc = new WebViewClient() {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // The prefix check is done on the lowercased URL, so http and https in any case
                // load here. Other schemes such as tel or mailto go to ACTION_VIEW, and if no app
                // handles them the exception is only printed.
                if (url.toLowerCase().startsWith("http")) {
                    RcmdExplainFragment.this.url = url;
                    view.loadUrl(RcmdExplainFragment.this.url);
                } else {
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(it);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always returns true, so the WebView never navigates on its own; http pages load only
            // through the explicit loadUrl above.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        public void onPageFinished(WebView view, String url) {
            RcmdExplainFragment.this.url = url;
            super.onPageFinished(view, RcmdExplainFragment.this.url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }
    };

    /**
     * open browser, if web page has download event
     *
     */
    DownloadListener downlis = new DownloadListener() {
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Tags the intent with this app's package name under Browser.EXTRA_APPLICATION_ID.
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, getActivity().getPackageName());
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnTouchListener touchlis = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    // Requesting focus on press and release lets fields in the page take focus.
                    // Returning false leaves the event to the WebView's own handling.
                    v.requestFocusFromTouch();
                    break;
            }
            return false;
        }
    };

    /**
     * 处理加载进度和全屏视图
     *
     */
    class MyChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Hides the loading layout the first time progress reaches 100; later page loads never
            // show it again.
            if (newProgress == 100 && loadingLayout.getVisibility() == View.VISIBLE) {
                loadingLayout.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        /**
         * 不支持全屏显示的html需要重写该方法
         *
         */
        public void onShowCustomView(View view,
                                     CustomViewCallback callback) {
            try {
                if (myView != null) {
                    // A second custom view that arrives while one is showing is refused by telling
                    // its callback at once that it is hidden.
                    callback.onCustomViewHidden();
                    return;
                }
                // The custom view takes the WebView's place in frameLayout until it is hidden.
                frameLayout.removeView(webView);
                frameLayout.addView(view);
                myView = view;
                myCallBack = callback;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 不支持全屏显示的html需要重写该方法
         *
         */
        public void onHideCustomView() {
            try {
                if (myView != null) {
                    frameLayout.removeView(myView);
                    // The WebView goes back in as child 0 of frameLayout, and myCallBack then
                    // tells the page that the fullscreen view is closed.
                    frameLayout.addView(webView, 0);
                    myView = null;
                    myCallBack.onCustomViewHidden();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.d("ZR", consoleMessage.message() + " at " +
                    consoleMessage.sourceId() + ":" + consoleMessage.lineNumber());
            return super.onConsoleMessage(consoleMessage);
        }
    }

    /**
     * 返回键处理：退出全屏或网页后退，已处理时返回true
     *
     */
    public static boolean onBack() {
        boolean result = false;
        if (webView != null) {
            try {
                // The page is paused on every back press, before it is known whether back is
                // handled here; it runs on below when it is.
                webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Leaving fullscreen takes priority over history, so while a custom view is
                // showing, back only closes it.
                if (myView != null) {
                    chromeClient.onHideCustomView();
                    result = true;
                } else if (webView.canGoBack()) {
                    webView.goBack();
                    result = true;
                }
                // When neither case applies, the WebView stays paused from the call above.
                if (result) {
                    webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
