/*
 * Shows a course's introduction page in a WebView and turns the page's link clicks into native
 * screens. loadIntroduction builds the page URL from the hosting CourseDetailActivity's course
 * entity and puts the empty layout into its loading state. MyWebViewClient hides that layout when
 * the page finishes, or shows a network error when the main frame fails. Tapping the empty layout
 * retries the load. Every link the page tries to follow is intercepted and routed by its type
 * parameter instead of being loaded.
 */
package com.teldeto.tianyi.fragment;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;

import com.teldeto.tianyi.R;
import com.teldeto.tianyi.UserManager;
import com.teldeto.tianyi.api.ApiHttpClient;
import com.teldeto.tianyi.base.CommonFragment;
import com.teldeto.tianyi.ui.CourseDetailActivity;
import com.teldeto.tianyi.util.StringUtil;
import com.teldeto.tianyi.util.TDevice;
import com.teldeto.tianyi.util.TLog;
import com.teldeto.tianyi.util.ToastUtil;
import com.teldeto.tianyi.util.UIHelper;
import com.teldeto.tianyi.widget.CourseDetailEmptyLayout;
import com.teldeto.tianyi.widget.EmptyLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

/**
 * 课程详情介绍Fragment
 */
public class CourseDetailIntroductionFragment extends CommonFragment {

    private static final String TAG = CourseDetailIntroductionFragment.class
            .getCanonicalName();

    @Bind(R.id.course_detail_introduction_empty_layout)
    CourseDetailEmptyLayout emptyLayout;

    @Bind(R.id.course_detail_introduction_webview)
    WebView mWebView;

    /**
     * Taken from getActivity() in initView. loadIntroduction reads its courseEntity, and the link
     * handler passes it to the screens it opens.
     */
    private CourseDetailActivity activity;
    /**
     * Last URL loaded, intercepted or finished; written by loadIntroduction and by both WebView
     * callbacks.
     */
    private String currentUrl = "";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_course_detail_introduction;
    }

    @Override
    public void initView(View view) {
        super.initView(view);

        WebSettings webSettings = mWebView.getSettings();
        // 设置与Js交互的权限
        webSettings.setJavaScriptEnabled(true);
        // With no cache, every load and retry fetches the page again from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        mWebView.setWebViewClient(new MyWebViewClient());

        activity = (CourseDetailActivity) getActivity();
        // A tap on the empty layout reruns loadIntroduction, which is how the user retries after
        // an error.
        emptyLayout
                .setOnLayoutClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadIntroduction();
                    }
                });
    }

    @Override
    public void loadData() {
        super.loadData();
        loadIntroduction();
    }

    public void loadIntroduction() {
        // Without network only a toast appears, and the empty layout keeps whatever state it had.
        if (!TDevice.hasInternet()) {
            ToastUtil.showToast("网络异常");
            return;
        }
        // Skips the load while the fragment is not attached to an activity.
        if (isAdded()) {
            showLoading();
            try {
                // The absolute form of the course's decurl gets "&orgId=12517" appended, so the
                // fixed orgId parameter travels with every request. Any exception here is logged
                // and shown as a network error.
                currentUrl = ApiHttpClient.getAbsoluteUrl(activity.courseEntity.decurl)+"&orgId=12517";
                mWebView.loadUrl(currentUrl);
            } catch (Exception e) {
                TLog.error(TAG, e.getLocalizedMessage());
                showError();
            }
        }
    }

    /**
     * 显示加载中
     */
    private void showLoading() {
        if (emptyLayout != null) {
            emptyLayout.setErrorType(EmptyLayout.LOADING);
        }
    }

    /**
     * 显示错误
     */
    private void showError() {
        if (emptyLayout != null) {
            emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
        }
    }

    /**
     * 隐藏加载中
     */
    private void hideEmptyView() {
        if (emptyLayout != null) {
            emptyLayout.dismiss();
        }
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true below stops the WebView from following any link, so clicks never
            // navigate the page; they only open native screens.
            currentUrl = url;
            String realUrl = url;
            try {
                // Decoding first lets StringUtil.getUrlParams split encoded query values. If UTF-8
                // decoding fails, the raw URL is parsed instead.
                realUrl = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            if (!TextUtils.isEmpty(realUrl)) {
                Map<String, String> params = StringUtil
                        .getUrlParams(realUrl);
                // Type "0" opens the user's applications and "1" opens a member's detail. Both
                // send a logged-out user to login, and any other or missing type does nothing.
                String type = params.get("type");
                if (!TextUtils.isEmpty(type)) {
                    if (type.equals("0")) { // type : 申请记录
                        if (UserManager.getInstance().isLoggedIn()) {
                            //我的申请
                            UIHelper.showMyApply(activity);
                        } else { // 如果未登录，跳到登录页面
                            UIHelper.showLoginActivity(activity);
                        }
                    } else if (type.equals("1")) { // type : 讲师详细
                        if (UserManager.getInstance().isLoggedIn()) {
                            String id = params.get("memberId");
                            String name = params.get("memberName");
                            // memberId stays 0 when the parameter is missing or empty.
                            int memberId = 0;
                            if (!TextUtils.isEmpty(id)) {
                                memberId = Integer.valueOf(id);
                            }
                            //讲师详细
                            UIHelper.showMemberDetail(activity, memberId,name);
                        } else { // 如果未登录，跳到登录页面
                            UIHelper.showLoginActivity(activity);
                        }
                    }
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            currentUrl = url;
            // Hiding only from the LOADING state keeps a network error set by onReceivedError
            // visible after the failed page finishes.
            if (emptyLayout != null && emptyLayout.getErrorState() == EmptyLayout.LOADING) {
                hideEmptyView();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // A failed image or script leaves the page itself shown.
            if (request.isForMainFrame()) {
                showError();
            }
        }
    }

}
