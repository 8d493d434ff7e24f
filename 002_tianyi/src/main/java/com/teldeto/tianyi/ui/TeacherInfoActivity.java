/*
 * Shows a teacher's profile screen with two swipeable tabs: a class list and an evaluation list.
 * The teacher id and name come from the launching Intent. initView runs initData, findViews,
 * initListeners, initIndicator and initViewPager in that order: the fragments and the name must
 * exist before the pager adapter and the title view use them, and views must be found before
 * listeners are attached. The public setters fill the header views and so need findViews to have
 * run. Tapping the like icon flips the local liked state and its icon at once, then sends the like
 * request.
 */
package com.teldeto.tianyi.ui;

import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.UserManager;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.base.BaseActivity;
import com.teldeto.tianyi.bean.Result;
import com.teldeto.tianyi.fragment.TeacherClassFragment;
import com.teldeto.tianyi.fragment.TeacherEvaluateFragment;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.UIHelper;
import com.teldeto.tianyi.widget.CircleImageView;
import com.teldeto.tianyi.widget.EmptyLayout;
import com.teldeto.tianyi.widget.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class TeacherInfoActivity extends BaseActivity {

    /**
     * Filled from the "TEACHER_ID" extra; it is 0 when the extra is missing.
     */
    private int teacherId;
    public AppBarLayout appBarLayout;
    private RelativeLayout topBar;
    private RelativeLayout goBackLayout;
    private TextView titleView;
    /**
     * Order here fixes tab order: index 0 is the class fragment and index 1 the evaluation
     * fragment, matching the indicator titles and getPageTitle.
     */
    private List<Fragment> fragments;
    private ViewPagerIndicator tabIndicator;
    private ViewPager viewPager;
    private String teacherName;
    private ImageView likeView;
    private ImageView messageView;
    private AppBarLayout offsetAppBarLayout;
    private TeacherClassFragment classFragment;
    private TextView studentNumberView, classNumberView, classTimelongView;
    /**
     * Local like state; setLiked keeps it and the like icon's background in step.
     */
    private boolean liked;
    private String iconUrl;
    private CircleImageView teacherIcon;
    public EmptyLayout emptyLayout;
    public TeacherEvaluateFragment evaluateFragment;

    /**
     * Handles the response to likeTeacher. The body is logged and parsed as a Result, and any
     * exception from parsing is caught so a malformed body cannot crash the screen.
     */
    private TextHttpResponseHandler likeResponseHandler = new TextHttpResponseHandler("UTF-8") {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            try {
                Log.d("devlog", "喜欢老师得到的数据:" + responseString);
                Result result = new Gson().fromJson(responseString, Result.class);
            } catch (Exception e) {
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Log.d("devlog", "网络访问失败!!!:" + statusCode);
            switch (statusCode) {
                default:
                    break;
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            DialogUtil.hideWaitDialog();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_teacher_info;
    }

    @Override
    public void initView() {
        // Order matters: findViews sets the title from teacherName, which initData reads, and
        // initViewPager's adapter reads the fragments list built in initData.
        super.initView();
        initData();
        findViews();
        initListeners();
        initIndicator();
        initViewPager();
    }

    private void initViewPager() {
        viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Passes the page index and the fraction scrolled so the indicator tracks the
                // finger; halfway from tab 0 to tab 1 gives position 0 and offset 0.5.
                tabIndicator.scroll(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        teacherId = intent.getIntExtra("TEACHER_ID", 0);
        teacherName = intent.getStringExtra("TEACHER_NAME");
        fragments = new ArrayList<>();
        classFragment = new TeacherClassFragment();
        // The class fragment gets both the id and the name, while the evaluation fragment below
        // gets only the id, through setCourseId.
        classFragment.setParams(teacherId, teacherName);
        fragments.add(classFragment);
        evaluateFragment = new TeacherEvaluateFragment();
        evaluateFragment.setCourseId(teacherId);
        fragments.add(evaluateFragment);
    }

    private void initIndicator() {
        // Two titles, matching the two fragments and MyViewPagerAdapter.getCount.
        tabIndicator.setTitle(new String[]{"首页", "评价"});
        tabIndicator.setRound(3);
        // getDimension returns the resource in pixels as a float; the cast truncates it to whole
        // pixels.
        tabIndicator.setIndicatorWidth((int) getResources().getDimension(R.dimen.x168));
        tabIndicator.setTextOnClickListener(new ViewPagerIndicator.OnTextClickListener() {
            @Override
            public void onTextClick(TextView textView, int index) {
                // Tapping a tab title moves the pager to the same index; the pager's scroll
                // callback then moves the indicator.
                viewPager.setCurrentItem(index);
            }
        });
        tabIndicator.setScrollable(false);
    }

    public void initListeners() {
        // All three views route clicks to this activity's onClick.
        goBackLayout.setOnClickListener(this);
        messageView.setOnClickListener(this);
        likeView.setOnClickListener(this);

        offsetAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                Log.d("devlog", "verticalOffset:" + verticalOffset);
            }
        });
    }

    private void findViews() {
        teacherIcon = (CircleImageView) findViewById(R.id.iv_teacher_icon);
        // Looks up the same id as appBarLayout below, so both fields refer to the same view.
        offsetAppBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        likeView = (ImageView) findViewById(R.id.iv_teacher_like);
        messageView = (ImageView) findViewById(R.id.iv_teacher_message);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        topBar = (RelativeLayout) findViewById(R.id.rl_topbar);
        goBackLayout = (RelativeLayout) findViewById(R.id.go_back);
        titleView = (TextView) findViewById(R.id.tv_center);
        studentNumberView = (TextView) findViewById(R.id.tv_student_number);
        classNumberView = (TextView) findViewById(R.id.tv_class_number);
        classTimelongView = (TextView) findViewById(R.id.tv_class_timelong);
        tabIndicator = (ViewPagerIndicator) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        emptyLayout = (EmptyLayout) findViewById(R.id.ll_EmptyLayout);
        // The screen starts in the loading state; setErrorType switches what the empty layout
        // shows.
        emptyLayout.setErrorType(EmptyLayout.LOADING);
        // Relies on initData having already read teacherName from the Intent.
        titleView.setText(teacherName);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go_back:
                finish();
                break;
            case R.id.go_back_2:
                finish();
                break;
            case R.id.iv_teacher_like:
                // Liking requires a login; a logged-out user is sent to the login screen and the
                // liked state is left as it was.
                if (UserManager.getInstance().isLoggedIn()) {
                    // The icon flips before the request is sent, without waiting for the server's
                    // answer.
                    setLiked(!liked);
                    likeTeacher();
                } else {
                    UIHelper.showLoginActivity(getApplicationContext());
                }
                break;
            case R.id.iv_teacher_message:
                // Only logged-out users get a response here, the login screen; for a logged-in
                // user this branch does nothing.
                if (!UserManager.getInstance().isLoggedIn()) {
                    UIHelper.showLoginActivity(getApplicationContext());
                }
                break;
        }
    }

    private void likeTeacher() {
        GN100Api.likeTeacher(teacherId, likeResponseHandler);
    }

    /**
     * Stores the icon URL, loads it into the round image with Glide using the application context,
     * and shows the three counts as the strings passed in, without formatting.
     */
    public void setTeacherInfo(String iconUrl, String studentNumber, String classNumber, String classTimelong) {
        this.iconUrl = iconUrl;
        Glide.with(getApplicationContext()).load(iconUrl).into(teacherIcon);
        studentNumberView.setText(studentNumber);
        classNumberView.setText(classNumber);
        classTimelongView.setText(classTimelong);
    }

    /**
     * Chooses the icon background from the new state: teacher_like_ok when liked, teacher_like
     * when not.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
        if (liked) {
            likeView.setBackgroundResource(R.drawable.teacher_like_ok);
        } else {
            likeView.setBackgroundResource(R.drawable.teacher_like);
        }
    }

    /**
     * Serves the fragments built in initData rather than creating new ones, so the instances
     * configured there are the ones shown.
     */
    public class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at 2, which must match the size of the fragments list, or getItem would read
            // past its end.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 gets the second tab's title.
            return position == 0 ? "首页" : "评价";
        }
    }
}
