/*
 * Hosts a two-page login screen, with quick phone login and account/password login, in a ViewPager
 * driven by a custom tab indicator. initViews installs the adapter, keeps both pages alive, and
 * wires tab taps to the pager and pager scrolling to the indicator. On each page switch it copies
 * a non-empty username from the other page into the page being shown.
 */
package com.teldeto.tianyi.ui.mode_login_register;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.teldeto.tianyi.R;
import com.teldeto.tianyi.base.BaseFragmentActivity;
import com.teldeto.tianyi.fragment.SmsLoginFragment;
import com.teldeto.tianyi.fragment.UserLoginFragment;
import com.teldeto.tianyi.util.StringUtil;
import com.teldeto.tianyi.widget.ViewPagerIndicator;

/**
 * 登录
 */
public class LoginActivity extends BaseFragmentActivity {

    @Bind(R.id.rl_topbar)
    RelativeLayout rlTopbar;
    @Bind(R.id.go_back)
    RelativeLayout goBack;
    @Bind(R.id.tv_center)
    TextView tvCenter;
    @Bind(R.id.tab_layout)
    ViewPagerIndicator tabLayout;
    @Bind(R.id.view_pager)
    ViewPager viewPager;

    /**
     * The adapter keeps these on the pages' instances (also those restored), so onPageSelected
     * reads and writes the fragments that are on screen.
     */
    SmsLoginFragment smsLoginFragment = new SmsLoginFragment();
    UserLoginFragment userLoginFragment = new UserLoginFragment();


    /**
     * getItem returns from this array, so the FragmentManager adds these instances whenever it has
     * no saved fragment for a position.
     */
    private Fragment[] fragments = {smsLoginFragment, userLoginFragment};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go_back:
                finish();
                break;
        }
    }

    @Override
    public void initData() {
        super.initData();

    }

    @Override
    public void initViews() {
        super.initViews();


        viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        // With only two pages, a limit of 2 keeps both fragments attached. onPageSelected can then
        // read either page's username.
        viewPager.setOffscreenPageLimit(2);
        initTabs();
        goBack.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabLayout.scroll(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 is the quick-login page. For example, typing a name on page 1 and
                // swiping back fills it on page 0. An empty name leaves the target unchanged.
                if (position == 0) {
                    String username = userLoginFragment.getUsername();
                    if (StringUtil.isNotEmpty(username)) {
                        smsLoginFragment.setUsername(username);
                    }
                } else {
                    String username = smsLoginFragment.getUsername();
                    if (StringUtil.isNotEmpty(username)) {
                        userLoginFragment.setUsername(username);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initTabs() {

        tabLayout.setTitle(new String[] { "手机号快捷登录", "账号密码登录" });
        tabLayout.setRound(3);
        // The indicator width comes from the x168 dimension and is truncated from float to int.
        tabLayout.setIndicatorWidth((int) getResources().getDimension(
                R.dimen.x168));
        tabLayout
                .setTextOnClickListener(new ViewPagerIndicator.OnTextClickListener() {
                    @Override
                    public void onTextClick(TextView txtHolder, int index) {
                        // setCurrentItem triggers onPageSelected and onPageScrolled like a swipe
                        // does, so the username copy and indicator movement also happen for taps.
                        viewPager.setCurrentItem(index);
                    }
                });
        tabLayout.setup(true);
    }


    public class MyAdapter extends FragmentPagerAdapter {


        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // position indexes fragments directly. getCount limits it to 0 or 1.
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restore the manager hands back its own fragments; the fields follow them.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Any position other than 0 is treated as the account page; this holds because
            // getCount is 2.
            if (position == 0) {
                smsLoginFragment = (SmsLoginFragment) fragment;
            } else {
                userLoginFragment = (UserLoginFragment) fragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // These match the titles given to the indicator in initTabs; any position but 0 gets
            // the second.
            if (position == 0) {
                return "手机号快捷登录";
            } else {
                return "账号密码登录";
            }
        }

    }


}
