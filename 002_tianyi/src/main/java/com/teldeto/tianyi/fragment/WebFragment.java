/*
 * Shows one web page in the app's own web view, and the empty layout follows the page's loading:
 * it shows loading when a page starts, the network error when loading fails, and goes away when
 * the page finishes. initView loads nothing itself, so a caller sets the url and then calls
 * loadUrl once the view has been built. Tapping the error layout reloads the same url.
 */
package com.teldeto.tianyi.fragment;

import android.view.View;

import com.teldeto.tianyi.R;
import com.teldeto.tianyi.base.CommonFragment;
import com.teldeto.tianyi.widget.EmptyLayout;
import com.teldeto.tianyi.widget.XiaoWoWebView;

/**
 * One home navigation tab: a web page whose course links open the native screens.
 */
public class WebFragment extends CommonFragment {

    public EmptyLayout emptyLayout;
    private XiaoWoWebView webView;
    private String url;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_web;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        webView = (XiaoWoWebView) view.findViewById(R.id.web_view);
        emptyLayout = (EmptyLayout) view.findViewById(R.id.empty_layout);
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl();
            }
        });
        webView.setOnXiaoWoWebViewListener(new XiaoWoWebView.OnXiaoWoWebViewListener() {
            @Override
            public void onLoadError() {
                emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
            }

            @Override
            public void onLoadFinished() {
                emptyLayout.dismiss();
            }

            @Override
            public void onLoadStarted() {
                emptyLayout.setErrorType(EmptyLayout.LOADING);
            }

            // Progress is not shown; the loading layout covers the whole load.
            @Override
            public void onLoadProgress(int progress) {
            }
        });
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void loadUrl() {
        webView.loadUrl(url);
    }
}
