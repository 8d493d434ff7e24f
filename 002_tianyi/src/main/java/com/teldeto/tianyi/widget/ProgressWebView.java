/*
 * WebView that shows a 3dp horizontal progress bar across its top while a page loads. Its
 * WebViewClient shows the bar when a page starts and hides it when the page finishes, and its
 * WebChromeClient feeds the load progress into the bar. Both clients pass page start, page finish,
 * icon and title on to the single listener, when one is set.
 */
package com.teldeto.tianyi.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * WebView with a thin progress bar along its top while a page loads. Links open in the view
 * itself; page events go to the OnProgressWebViewListener.
 */
public class ProgressWebView extends WebView {
    private final ProgressBar progressBar;
    private OnProgressWebViewListener listener;

    public interface OnProgressWebViewListener {
        void onPageStarted(WebView view, String url);

        void onPageFinished(WebView view, String url);

        void onReceivedIcon(WebView view, Bitmap icon);

        void onReceivedTitle(WebView view, String title);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // WebView's LayoutParams take a width, a height and an x, y position; this pins the bar at
        // 0, 0 across the full width.
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (3 * getResources().getDisplayMetrics().density), 0, 0));
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load the clicked URL itself.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onPageStarted(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onPageFinished(view, url);
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // WebView reports progress as 0..100, which matches the progress bar's default
                // maximum.
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                if (listener != null) {
                    listener.onReceivedIcon(view, icon);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (listener != null) {
                    listener.onReceivedTitle(view, title);
                }
            }
        });
    }

    public void setOnProgressWebViewListener(OnProgressWebViewListener listener) {
        this.listener = listener;
    }
}
