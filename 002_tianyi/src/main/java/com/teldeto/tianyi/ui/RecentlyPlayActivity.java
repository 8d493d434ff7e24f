/*
 * Shows recently played classes as seven day pages under a row of day tabs. initListeners starts a
 * request, and responseHandler parses the JSON reply. On success, showResult builds one
 * RecentlyPlayFragment per day, labels the tabs and installs the pager. Swipes and tab taps both
 * go through updateTabSelection, so the highlighted tab follows the visible page. On failure or a
 * bad reply, the empty layout gets an error state, and tapping it repeats the request.
 */
package com.teldeto.tianyi.ui;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.base.BaseFragmentActivity;
import com.teldeto.tianyi.bean.RecentlyPlayResult;
import com.teldeto.tianyi.fragment.RecentlyPlayFragment;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.SpecialCalendar;
import com.teldeto.tianyi.util.ToastUtil;
import com.teldeto.tianyi.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class RecentlyPlayActivity extends BaseFragmentActivity {

    @Bind(R.id.go_back)
    RelativeLayout goBack;
    @Bind(R.id.week_name)
    LinearLayout weekNameContent;
    @Bind(R.id.week_value)
    LinearLayout weekValueContent;
    @Bind(R.id.view_pager)
    ViewPager viewPager;
    @Bind(R.id.emptyLayout)
    EmptyLayout emptyLayout;
    /**
     * Holds the reply passed to showResult; the tab and fragment builders read their per-day
     * entries from it.
     */
    private RecentlyPlayResult playResult;
    /**
     * Holds the pager pages in day order; the adapter indexes straight into this list, so entry i
     * must be the fragment for day i.
     */
    private List<RecentlyPlayFragment> fragments = new ArrayList<>();

    @Override
    public void onClick(View v) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recently_play;
    }

    private void loadRecentlyPlay() {
        // Shows the loading state first; the reply arrives later on responseHandler, which
        // replaces that state.
        emptyLayout.setErrorType(EmptyLayout.LOADING);
        GN100Api.getRecentlyPlay(responseHandler);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRecentlyPlay();
            }
        });

        // Starts the first request only after both listeners are set, so the retry tap already
        // works if it fails.
        loadRecentlyPlay();
    }

    private void showResult(RecentlyPlayResult recentlyPlayResult) {
        this.playResult = recentlyPlayResult;
        // The empty layout is hidden even when the day check below fails, and in that case no
        // pages or tabs are built.
        emptyLayout.setVisibility(View.GONE);
        // one entry per day: yesterday, today and the following five days
        if (playResult != null && playResult.getResult() != null && playResult.getResult().size() == 7) {
            initWeekFragments();
            initWeekTabs();
            setupViewPager();
        }
    }

    private void setupViewPager() {
        viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
        // Starts on page 1, which is today and matches the tab that initWeekTabs pre-highlights;
        // page 0 is yesterday.
        viewPager.setCurrentItem(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Needs at least position + 1 fragments, which initWeekFragments adds, one per child
            // of the week-name row.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The count is fixed at seven, the same number of days showResult requires in the
            // reply.
            return 7;
        }
    }

    /**
     * 当选择的时间改变时触发改变颜色
     *
     * @param position
     */
    private void updateTabSelection(int position) {
        // Each tab is a RelativeLayout whose first child is the day TextView. The chosen tab gets
        // white text on the selector background, and the others lose their background. Index 0
        // uses #999999 and the rest use #5c6273. For position 3, tab 3 is highlighted, tab 0 turns
        // #999999, and tabs 1, 2 and 4 to 6 turn #5c6273.
        for (int i = 0; i < weekValueContent.getChildCount(); i++) {
            RelativeLayout relativeLayout = (RelativeLayout) weekValueContent.getChildAt(i);
            TextView t = (TextView) relativeLayout.getChildAt(0);

            if (i == position) {
                t.setTextColor(Color.WHITE);
                t.setBackgroundResource(R.drawable.student_class_selecter);
            } else {
                t.setBackgroundColor(0);
                if (i == 0) {
                    t.setTextColor(Color.parseColor("#999999"));
                } else {
                    t.setTextColor(Color.parseColor("#5c6273"));
                }
            }
        }
    }

    private void initWeekTabs() {
        // Tab i reads day i of the reply, so the row must not have more children than the reply
        // has days.
        for (int i = 0; i < weekValueContent.getChildCount(); i++) {
            String timeDate = playResult.getResult().get(i).getTime();
            RelativeLayout relativeLayout = (RelativeLayout) weekValueContent.getChildAt(i);
            // The tag stores the index, which tells the shared click handler which page to show.
            relativeLayout.setTag(i);
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = (int) v.getTag();
                    viewPager.setCurrentItem(id, true);
                    updateTabSelection(id);
                }
            });
            TextView time = (TextView) relativeLayout.getChildAt(0);
            ImageView timeIndicator = (ImageView) relativeLayout.getChildAt(1);
            // Yesterday and today get fixed labels, and today starts selected. Later days show the
            // last dash-separated part of their time, so "x-y-17" shows "17". A time without
            // exactly three parts keeps its old text.
            if (i == 0) {
                time.setTextColor(Color.parseColor("#999999"));
                time.setText("昨");
            } else if (i == 1) {
                time.setBackgroundResource(R.drawable.student_class_selecter);
                time.setTextColor(Color.WHITE);
                time.setText("今");
            } else {
                String[] times = timeDate.split("-");
                if (times.length == 3) {
                    time.setText(times[2]);
                }
            }
            // The indicator marks days that have classes; INVISIBLE rather than GONE keeps its
            // space in the tab.
            if (playResult.getResult().get(i).getData().size() > 0) {
                timeIndicator.setVisibility(View.VISIBLE);
            } else {
                timeIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void initWeekFragments() {
        for (int i = 0; i < weekNameContent.getChildCount(); i++) {
            TextView weekName = (TextView) weekNameContent.getChildAt(i);
            RecentlyPlayFragment fragment = new RecentlyPlayFragment();
            // Each fragment gets its day's class list before it is appended, in the same order as
            // the pager positions.
            fragment.setClassList(playResult.getResult().get(i).getData());
            fragments.add(fragment);
            String timeDate = playResult.getResult().get(i).getTime();
            // If SpecialCalendar cannot turn the time into a week name, the exception is dropped
            // and the label keeps its layout text.
            try {
                String name = SpecialCalendar.getWeekName(timeDate);
                weekName.setText(name);
            } catch (Exception e) {

            }
        }
    }

    private TextHttpResponseHandler responseHandler = new TextHttpResponseHandler("UTF-8") {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Log.d("wyz", "网络访问失败!!!:" + statusCode);
            // Status -1 and status 0 each get their own message; every other code gets the generic
            // loading-failed message.
            switch (statusCode) {
                case -1:// 請求服務器超時,稍後再試
                {
                    ToastUtil.showToast(RecentlyPlayActivity.this.context.getString(R.string.tip_request_server_timeout));

                }
                break;
                case 0: {
                    ToastUtil.showToast(RecentlyPlayActivity.this.context.getString(R.string.tip_connect_time_exception));
                }
                break;
                default: {
                    ToastUtil.showToast(RecentlyPlayActivity.this.context.getString(R.string.loading_failed));
                }
                break;
            }
            // Whatever the status, the empty layout is set to error type 7, and its click listener
            // then reruns loadRecentlyPlay.
            emptyLayout.setErrorType(7);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            Log.d("wyz", "访问成功返回数据:" + responseString);
            RecentlyPlayResult recentlyPlayResult = null;
            try {
                // A body that is not valid JSON, or one that parses to null, throws here or at
                // OK() and lands in the catch below.
                recentlyPlayResult = new Gson().fromJson(responseString, RecentlyPlayResult.class);
                if (recentlyPlayResult.OK()) {
                    // A reply that arrives once the activity is finishing is dropped, so no pages
                    // are built for a closing screen.
                    if (RecentlyPlayActivity.this.isFinishing()) return;
                    showResult(recentlyPlayResult);
                } else {
                    ToastUtil.showToast(recentlyPlayResult.errMsg);
                    emptyLayout.setErrorType(7);
                }
            } catch (Exception e) {
                ToastUtil.showToast(context.getResources().getString(R.string.parser_error));
                emptyLayout.setErrorType(7);
            }

        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Runs after both success and failure, so any dialog from DialogUtil is closed either
            // way.
            DialogUtil.dismissDialog();
        }
    };

}
