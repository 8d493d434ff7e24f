/*
 * Runs password retrieval as two fragment pages in a ViewPager that ignores swipes, so pages
 * change only through showNextPage and showPreviousPage. currentPage follows the selected page,
 * and those two methods move one page from it. After a restore, the fragment array is pointed at
 * the step fragments the manager already holds, so the adapter and onActivityResult use the live
 * instances. An OK result for request code 1 is passed on to step one.
 */
package com.teldeto.tianyi.ui.mode_login_register;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.teldeto.tianyi.R;
import com.teldeto.tianyi.base.BaseFragmentActivity;
import com.teldeto.tianyi.fragment.RetrievePwdStepOneFragment_v2;
import com.teldeto.tianyi.fragment.RetrievePwdStepTwoFragment_v2;

public class RetrievePwdActivity extends BaseFragmentActivity {
    // 用ViewPager管理fragment
    @Bind(R.id.viewpager)
    ViewPager viewpager;

    /**
     * Both step fragments are created with the activity, or restored with it. Their array index is
     * their page number, and onActivityResult reaches step one through index 0.
     */
    public Fragment[] fragments = new Fragment[]{
            new RetrievePwdStepOneFragment_v2(),
            new RetrievePwdStepTwoFragment_v2()};
    /**
     * Set by onPageSelected and moved by showNextPage and showPreviousPage.
     */
    private int currentPage = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_retrieve_pwd;
    }

    @Override
    public void initView() {
        super.initView();

        // 禁用viewpager左右滑动事件
        viewpager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch event keeps the pager from reacting to swipes.
                return true;
            }
        });
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // After a restore the manager already holds the steps; the array follows them.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RetrievePwdStepOneFragment_v2) {
                fragments[0] = fragment;
            } else if (fragment instanceof RetrievePwdStepTwoFragment_v2) {
                fragments[1] = fragment;
            }
        }
        adapter = new MyAdapter(getSupportFragmentManager());
        viewpager.setAdapter(adapter);
    }

    public MyAdapter adapter;

    public class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            // FragmentPagerAdapter calls this only when the manager holds no fragment for the
            // position.
            return fragments[index];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment;
            switch (position) {
                case 0:
                    fragment = (RetrievePwdStepOneFragment_v2) super.instantiateItem(container, position);
                    break;
                case 1:
                    fragment = (RetrievePwdStepTwoFragment_v2) super.instantiateItem(container, position);
                    break;
                default:
                    fragment = super.instantiateItem(container, position);
                    break;
            }
            return fragment;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and results that are not OK, only reach the activity's super
        // method.
        if (RESULT_OK == resultCode && 1 == requestCode) {
            fragments[0].onActivityResult(requestCode, resultCode, data);
        }
    }

    public void showNextPage() {
        // Pre-increment moves from the page shown to the one after it, for example from 0 to 1.
        viewpager.setCurrentItem(++currentPage);
    }

    public void showPreviousPage() {
        viewpager.setCurrentItem(--currentPage);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
