/*
 * Loads the agreement page from the API url for interface.org.yiprotocol into a WebView. An
 * EmptyLayout overlay in the content frame shows the loading or network-error state. The
 * WebViewClient callbacks set the loading and loadError flags. The overlay's click handler and
 * onPageFinished read them to decide whether to retry, hide the overlay or show an error.
 */
package com.teldeto.tianyi.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;

import com.teldeto.tianyi.R;
import com.teldeto.tianyi.api.ApiHttpClient;
import com.teldeto.tianyi.base.BaseFragmentActivity;
import com.teldeto.tianyi.util.TDevice;
import com.teldeto.tianyi.widget.EmptyLayout;

public class AgreementActivity extends BaseFragmentActivity {

    @Bind(R.id.web_view) WebView webView;
    @Bind(R.id.content) FrameLayout content;
    @Bind(R.id.go_back) RelativeLayout goBack;

    private EmptyLayout emptyLayout;
    private boolean loading = false;
    private boolean loadError = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back:
                finish();
                break;
        }
    }

    @Override
    public void initViews() {
        super.initViews();

        goBack.setOnClickListener(this);

        // The overlay is built in code and added last to the content FrameLayout, so it draws
        // above the children the layout already placed there.
        emptyLayout = new EmptyLayout(getApplicationContext());
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the overlay retries the load only while no page load is running, so
                // repeated taps do not restart one in progress.
                if(!loading)
                {
                    webView.loadUrl(ApiHttpClient.getApiUrl("interface.org.yiprotocol"));
                    // 2: loading state
                    emptyLayout.setErrorType(EmptyLayout.LOADING);
                }
            }
        });
        content.addView(emptyLayout);
        // With no network the load is never started and the overlay shows the error state; since
        // loading is still false, a tap on it starts the first load.
        if(TDevice.getNetworkType() == TDevice.NETWORK_NONE)
        {
            // 1: network error state
            emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
        }
        else
        {
            webView.loadUrl(ApiHttpClient.getApiUrl("interface.org.yiprotocol"));
            emptyLayout.setErrorType(EmptyLayout.LOADING);
        }
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the url in the same view and returning true keeps every followed link
                // inside this WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadError = true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                emptyLayout.setVisibility(View.VISIBLE);
                // Clearing loadError at each page start means only errors of the current load
                // decide what onPageFinished shows.
                loadError = false;
                loading = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loading = false;
                if(!loadError)
                {
                    emptyLayout.setVisibility(View.GONE);
                }
                else
                {
                    emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_agreement;
    }
}
