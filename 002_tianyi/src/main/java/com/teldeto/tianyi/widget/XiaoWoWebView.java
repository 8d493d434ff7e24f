/*
 * A WebView subclass that configures JavaScript, DOM storage, database and geolocation storage
 * when constructed. It sends clicked links either to native course screens or back into itself,
 * and reports page loading to one optional listener. The WebViewClient clears a failure flag when
 * a page starts and sets it when an error is received. The WebChromeClient then reports finish at
 * progress 100 and, if the flag is set, an error right after it. A listener therefore sees start,
 * progress updates, finish and possibly error for each page, in that order.
 */
package com.teldeto.tianyi.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teldeto.tianyi.util.StringUtil;
import com.teldeto.tianyi.util.UIHelper;

public class XiaoWoWebView extends WebView {

    private WebSettings settings;
    private OnXiaoWoWebViewListener listener;
    /**
     * Shared by both clients: reset in onPageStarted, set in onReceivedError, and read when
     * progress reaches 100.
     */
    private boolean loadFailed = false;

    public XiaoWoWebView(Context context) {
        this(context, null);
    }

    public XiaoWoWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XiaoWoWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
        initWebClients();
    }

    private void initWebClients() {
        setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (StringUtil.isNotEmpty(url)) {
                    if (url.contains("course.plan.play")) {
                        // The course id is everything after the last slash, so
                        // ".../course.plan.play/123" gives "123". A URL that ends in a slash gives
                        // an empty id.
                        String courseId = url.substring(url.lastIndexOf("/") + 1);
                        UIHelper.showCoursePlay(getContext(), courseId, "");
                    } else if (url.contains("course.info.show")) {
                        String courseId = url.substring(url.lastIndexOf("/") + 1);
                        UIHelper.showCourseDetail(getContext(), courseId);
                    } else if (url.contains("index.teacherblog.entry")) {
                        // 教师博客
                        XiaoWoWebView.this.loadUrl(url);
                    } else {
                        XiaoWoWebView.this.loadUrl(url);
                    }
                }
                // Returning true for every URL means the WebView never navigates by itself.
                // Non-course links open only because loadUrl is called explicitly above, and an
                // empty URL goes nowhere.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadFailed = false;

                if (listener != null)
                    listener.onLoadStarted();
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadFailed = true;
            }
        });

        setWebChromeClient(new WebChromeClient(){
            public void onProgressChanged(WebView view, int progress) {

                if (listener != null) {
                    listener.onLoadProgress(progress);

                    // onLoadFinished always runs before onLoadError, so an error handler can
                    // replace whatever UI the finish handler showed.
                    if (progress == 100) {
                        listener.onLoadFinished();
                        if (loadFailed)
                            listener.onLoadError();
                    }
                }
            }
        });
    }

    private void initSettings() {
        settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        settings.setDatabaseEnabled(true);

        // getDir returns the app-private "database" directory and creates it if it is absent; that
        // path is used for the geolocation database.
        String dir = this.getContext().getDir("database", Context.MODE_PRIVATE)
                .getPath();
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(dir);
        settings.setLoadsImagesAutomatically(true);
    }

    public void setOnXiaoWoWebViewListener(OnXiaoWoWebViewListener listener){
        this.listener = listener;
    }

    public interface OnXiaoWoWebViewListener {
        void onLoadError();
        void onLoadFinished();
        void onLoadStarted();
        void onLoadProgress(int progress);
    }
}
