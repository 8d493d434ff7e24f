/*
 * Shows a three-page swipeable guide, then sends the user on to the first-install page or the main
 * page. initData builds the page images and the adapter, then keeps the course and plan ids from
 * the launching intent. Selecting the last page swaps the dot row for the redirect button. That
 * button's click runs finishGuide, which picks the next page, passes the ids on and closes the
 * guide.
 */
package com.teldeto.tianyi.ui;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.teldeto.tianyi.AppContext;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.base.BaseApplication;
import com.teldeto.tianyi.base.BaseFragmentActivity;
import com.teldeto.tianyi.util.ACache;
import com.teldeto.tianyi.util.TDevice;
import com.teldeto.tianyi.util.UIHelper;

import java.io.File;

public class RookieGuideActivity extends BaseFragmentActivity implements
        ViewPager.OnPageChangeListener {

    @Bind(R.id.btn_redirect)
    TextView btnRedirect;
    @Bind(R.id.viewpager)
    ViewPager viewpager;
    @Bind(R.id.ll_points)
    LinearLayout llPoints;

    /**
     * Sets the length of both view arrays and therefore the adapter's page count; drawables are
     * looked up by number up to this value.
     */
    private int pageCount = 3;
    private MyAdapter adapter;
    private View[] dotViews;
    private View[] pageViews;
    /**
     * initData replaces this with the intent extra, which is null when the launcher did not set
     * it; finishGuide forwards it unchanged.
     */
    private String courseId = "";
    private String planId = "";

    private boolean firstInstall = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rookie_guide;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        viewpager.addOnPageChangeListener(this);
        btnRedirect.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        initPages();
        courseId = getIntent().getStringExtra("EXTRA_COURSE_ID");
        planId = getIntent().getStringExtra("EXTRA_PLAN_ID");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_redirect:
                finishGuide();
                break;
        }
    }

    private void initPages() {
        createPageViews();
        setupAdapter();
    }

    private void setupAdapter() {
        adapter = new MyAdapter();
        viewpager.setAdapter(adapter);
    }

    private void createPageViews() {
        // --------导航页面
        pageViews = new ImageView[pageCount];
        dotViews = new ImageView[pageCount];

        for (int i = 0; i < pageCount; i++) {
            ImageView imageView = new ImageView(this);
            pageViews[i] = imageView;
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Page i shows the drawable named rookie_guide_0 followed by i + 1, so page 0 uses
            // rookie_guide_01.
            int resId = getResources().getIdentifier(
                    "rookie_guide_0" + (i + 1), "drawable", getPackageName());

            imageView.setImageResource(resId);
        }
    }

    private void updatePoints(int position) {
        // With three pages, only position 2 shows the redirect button; every other page shows the
        // dot row.
        if (position == pageCount - 1) {
            btnRedirect.setVisibility(View.VISIBLE);
            llPoints.setVisibility(View.GONE);
        } else {
            btnRedirect.setVisibility(View.GONE);
            llPoints.setVisibility(View.VISIBLE);
        }
    }

    private class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // dotViews is created with pageCount slots, so this equals pageCount.
            return dotViews.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key returned by instantiateItem, so identity decides the
            // match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // With three pages, the modulo leaves positions 0 to 2 unchanged; the same view is
            // added and returned so isViewFromObject matches it.
            container.addView(pageViews[position % getCount()], 0);
            return pageViews[position % getCount()];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews[position % getCount()]);
        }
    }

    @Override
    public void onPageScrollStateChanged(int status) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updatePoints(position);
    }

    private void finishGuide() {
        // The version code is stored before the first-install check runs.
        BaseApplication.setPreferenceInt("first_install", TDevice.getVersionCode());
        File myDir = new File(Environment.getExternalStorageDirectory().toString() + "/" + getPackageName());
        // the first-install marker lives in an external cache; preferences are the fallback
        if (!TDevice.checkPermission(RookieGuideActivity.this, 110)) {
            Log.d("wyz", "权限申请失败");
            firstInstall = AppContext.getBoolean("first_install_app", true);
        } else {
            try {
                myDir.mkdirs();
                Object firstInstallApp = ACache.get(myDir).getAsObject("first_install_app");
                Log.d("wyz", "是不是第一次安装:" + firstInstallApp);
                // An absent cached marker counts as a first install.
                if (firstInstallApp == null) {
                    firstInstall = true;
                } else {
                    firstInstall = false;
                }
            } catch (Exception e) {
                // Any error while creating the folder or reading the cache falls back to the same
                // preference flag, defaulting to true.
                firstInstall = AppContext.getBoolean("first_install_app", true);
            }
        }
        if (firstInstall) {
            UIHelper.showFirstInstallPage(getApplicationContext(), true, courseId, planId);
        } else {
            UIHelper.showMainPage(this, courseId, planId);
        }
        // Closing the guide keeps it off the back stack once the next page starts.
        finish();
    }
}
