/*
 * Lets the user choose interests. It loads the interest catalogue from the server and hands the
 * first entry, with course and plan ids from the intent, to an InterestDetailsFragmentTwo placed
 * in the content container. initData reads the intent; in first-install mode it resets the region
 * to the nationwide default and fetches the device's region in the background. It then builds the
 * views and starts the request when a network is available. isRequesting allows one interest
 * request at a time, and the views switch between loading, error and content states as responses
 * arrive.
 */
package com.teldeto.tianyi.ui;

import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.AppContext;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.base.BaseFragmentActivity;
import com.teldeto.tianyi.bean.AddressResult;
import com.teldeto.tianyi.bean.NewInterestClassResult;
import com.teldeto.tianyi.fragment.InterestDetailsFragmentTwo;
import com.teldeto.tianyi.util.TDevice;

import org.apache.http.Header;

/**
 * 兴趣选择
 */
public class InterestSelectedActivity extends BaseFragmentActivity {

    @Bind(R.id.content)
    FrameLayout mViewFlipper;

    private View loadingLayout;
    private View errorLayout;

    private ImageView progressImage;

    /**
     * Set from the IS_ONE intent extra and passed to the fragment through setFirstInstall.
     */
    private boolean isOneMode;

    private InterestDetailsFragmentTwo detailsFragment;

    @Bind(R.id.tv_skip)
    TextView tvSkip;

    //tag
    private String tag = InterestSelectedActivity.class.getSimpleName();


    /**
     * Code 0 shows the fragment; any other code, a parse exception or a transport failure shows
     * the error view with its reload button.
     */
    private final TextHttpResponseHandler interestHandler = new TextHttpResponseHandler("UTF-8") {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            try {
                if (!isFinishing()) {
                    Log.d("wyz", "请求兴趣接口:" + responseString);
                    NewInterestClassResult interestClassResult = new Gson().fromJson(responseString, NewInterestClassResult.class);
                    if (interestClassResult != null && interestClassResult.code == 0) {
                        showInterestClass(interestClassResult);
                        showContentView();
                    } else {
                        showErrorView();
                    }
                    // Resetting the flag lets btn_reload start a new request; this is skipped when
                    // the activity is finishing.
                    isRequesting = false;
                }
            } catch (Exception e) {
                showErrorView();
                isRequesting = false;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            if (!isFinishing()) {
                showErrorView();
                isRequesting = false;
            }
        }
    };
    /**
     * Checked in requestInterestClass; it stays true from the call until the handler resets it.
     */
    private boolean isRequesting = false;

    private String courseId = "";
    private String planId = "";

    /**
     * Only the first element of the result list is used, and the fragment receives its data before
     * replaceFragment places it in R.id.content.
     */
    private void showInterestClass(NewInterestClassResult interestClassResult) {
        detailsFragment.setInterestData(interestClassResult.getResult().get(0),courseId,planId);
        replaceFragment();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_interest;
    }

    @Override
    public void initData() {
        super.initData();

        isOneMode = getIntent().getBooleanExtra("IS_ONE", false);
        // Either extra may be null when absent; the value is stored as-is, replacing the ""
        // defaults.
        courseId = getIntent().getStringExtra("EXTRA_COURSE_ID");
        planId = getIntent().getStringExtra("EXTRA_PLAN_ID");

        // The nationwide default is written first, so both keys hold a value even if fetchAddress
        // fails; a successful response later overwrites them.
        if (isOneMode) {
            AppContext.setIntPref("ADDRESS_ID", 0);
            AppContext.setStringPref("ADDRESS_NAME", "全国");
            fetchAddress();
        }

        // initViews must come before setFirstInstall and the request, because it creates
        // detailsFragment and finds the loading and error layouts that the view switches use.
        initViews();
        detailsFragment.setFirstInstall(isOneMode);
        if (TDevice.getNetworkType() != TDevice.NETWORK_NONE) {
            requestInterestClass();
        } else {
            showErrorView();
        }
    }

    /**
     * The response is not awaited. An OK result stores the returned address id and name; bad JSON
     * or a failure leaves the defaults that initData wrote.
     */
    private void fetchAddress() {
        GN100Api.getAddress(new TextHttpResponseHandler("UTF-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    AddressResult addressResult = new Gson().fromJson(responseString, AddressResult.class);
                    if (addressResult != null && addressResult.OK()) {
                        AppContext.setIntPref("ADDRESS_ID", addressResult.getResult().getAddressId());
                        AppContext.setStringPref("ADDRESS_NAME", addressResult.getResult().getAddress());
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        tvSkip.setOnClickListener(this);
    }

    public void initViews() {
        loadingLayout = findViewById(R.id.ll_loading);
        errorLayout = findViewById(R.id.ll_net_error);

        // A new fragment instance is created on each call, and it is attached only once a
        // successful response reaches replaceFragment.
        detailsFragment = new InterestDetailsFragmentTwo();

        (this.findViewById(R.id.btn_reload)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reload goes through the isRequesting guard, so taps while a request is pending
                // do nothing.
                requestInterestClass();
            }
        });
    }

    public void showErrorView() {
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    public void showContentView() {
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    public void showLoadingView() {
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        // The animProgress image must hold an AnimationDrawable; otherwise the cast throws
        // ClassCastException.
        progressImage = (ImageView) loadingLayout.findViewById(R.id.animProgress);
        AnimationDrawable anim = (AnimationDrawable) progressImage.getDrawable();
        anim.start();
    }

    private void replaceFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content, detailsFragment);
        // commitAllowingStateLoss lets the replace go through even when the response arrives after
        // the state was saved; that transaction may then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /***
     * 请求兴趣列表
     */
    private void requestInterestClass() {
        // Returns without any action while a request is already pending.
        if (!isRequesting) {
            isRequesting = true;
            showLoadingView();
            GN100Api.getInterestClass(interestHandler);
        }
    }
}
