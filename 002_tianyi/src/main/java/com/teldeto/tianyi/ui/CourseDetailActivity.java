/*
 * Shows one course's detail page: it fetches the course JSON by id, picks one class from it, and
 * drives the header image, join/study button, favourite toggle, try-see badge and three tabbed
 * fragments from that class. initData reads the intent extras, builds the tabs and registers for
 * payment and user-change events. onResume and onNewIntent call refreshCourse, whose answer flows
 * through courseHandler into parseCourseJson and then updateViews. A join, a payment or a user
 * change calls refreshAfterChange, which fetches the same course again. Playback goes through
 * playCourse in a fixed priority order, and playPlan asks for confirmation before playing off
 * Wi-Fi.
 */
package com.teldeto.tianyi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.teldeto.tianyi.AppContext;
import com.teldeto.tianyi.CourseStoreManger;
import com.teldeto.tianyi.DownloadVideoManager;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.UserManager;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.api.remote.GN100Image;
import com.teldeto.tianyi.base.BaseFragmentActivity;
import com.teldeto.tianyi.bean.CourseDetailResult;
import com.teldeto.tianyi.bean.DownLoadVideoInfo;
import com.teldeto.tianyi.bean.Result;
import com.teldeto.tianyi.fragment.CourseDetailCommentFragment;
import com.teldeto.tianyi.fragment.CourseDetailDirectoryFragment;
import com.teldeto.tianyi.fragment.CourseDetailIntroductionFragment;
import com.teldeto.tianyi.observable.PaySuccessObservable;
import com.teldeto.tianyi.observable.RefreshHomeListFragmentObservable;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.StringUtil;
import com.teldeto.tianyi.util.TDevice;
import com.teldeto.tianyi.util.TLog;
import com.teldeto.tianyi.util.ToastUtil;
import com.teldeto.tianyi.util.UIHelper;
import com.teldeto.tianyi.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.Header;

/**
 * 课程详情
 */
public class CourseDetailActivity extends BaseFragmentActivity implements AppBarLayout.OnOffsetChangedListener, CourseStoreManger.OnCancelStoreCourseListener, CourseStoreManger.OnStoreCourseListener {
    private static final String logTag = CourseDetailActivity.class.getCanonicalName();
    @Bind(R.id.go_back)
    ImageButton goBack;
    @Bind(R.id.go_back_2)
    ImageButton goBack2;
    @Bind(R.id.tv_center)
    TextView tvCenter;
    @Bind(R.id.course_detail_view)
    CoordinatorLayout courseDetailView;
    @Bind(R.id.iv_course_detail)
    ImageView ivCourseDetail;
    @Bind(R.id.collapsing_toolbar)
    CollapsingToolbarLayout collapsingToolbar;
    @Bind(R.id.app_bar)
    AppBarLayout appBar;
    @Bind(R.id.tab_layout)
    TabLayout mTabLayout;
    @Bind(R.id.course_detail_view_pager)
    ViewPager mViewPager;
    @Bind(R.id.iv_course_detail_share)
    ImageView tvCourseDetailShare;
    @Bind(R.id.tv_course_detail_noteTip)
    TextView tv_course_detail_noteTip;
    @Bind(R.id.tv_course_detail_collect)
    TextView tvCourseDetailCollect;
    @Bind(R.id.btn_course_detail)
    Button btnCourseDetail;
    @Bind(R.id.course_detail_empty_layout)
    EmptyLayout emptyLayout;
    @Bind(R.id.ll_empty)
    LinearLayout llEmpty;
    @Bind(R.id.ll_bottom_toolbar)
    LinearLayout llBottomToolbar;
    @Bind(R.id.iv_try_see)
    ImageView ivTrySee;
    @Bind(R.id.tv_download_course_file)
    TextView tvDownloadCourseFile;
    @Bind(R.id.view_bg)
    View viewBg;
    @Bind(R.id.view_share_bg)
    View viewShare;
    @Bind(R.id.tv_course_status)
    TextView tvCourseStatus;

    /**
     * Read from EXTRA_KEY_COURSE_ID in initData and again in onNewIntent; every fetch, join and
     * favourite call, and the offline cache key, use it.
     */
    public String courseId;
    /**
     * Read only in initData; when it is non-empty the player opens for it 500 ms later, and
     * onNewIntent does not reread it.
     */
    public String planId;

    /**
     * True only when the last parsed answer holds a class with isSign "1"; playLivePlan and the
     * initial tab choice depend on it.
     */
    public boolean isSigned;
    /**
     * Set only by updateViews for an unsigned class with a plan whose trySee is "1"; playCourse
     * then opens the trial player for tryPlanId.
     */
    public boolean hasTrySee;

    /**
     * The signed class if the answer has one, otherwise the class at selectedClassIndex. It stays
     * null until a parsed answer has classes, and updateViews shows the empty page while it is
     * null.
     */
    public CourseDetailResult.ResultEntity.ClassEntity selectedClass;
    public int selectedClassIndex = 0;
    public CourseDetailResult.ResultEntity courseEntity;
    private CourseStoreManger storeManager;
    /**
     * tryPlanId and tryPlanDesc are cleared and recomputed on every updateViews, from the signed
     * or the unsigned branch.
     */
    public String tryPlanId = null;
    public String tryPlanDesc = null;
    private CourseDetailIntroductionFragment introductionFragment;
    private CourseDetailDirectoryFragment directoryFragment;
    private CourseDetailCommentFragment commentFragment;


    //课程封面图显示配置
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().
            showImageOnLoading(R.drawable.default_course_detail_icon)
            .showImageOnFail(R.drawable.default_course_detail_icon).cacheInMemory(true).cacheOnDisk(true).build();

    //移动网络下是否播放
    private boolean isMoveInternetPlay;

    /**
     * Fetch handler shared by refreshCourse and refreshAfterChange. A failure falls back to the
     * last cached answer for this course and user, and only an empty cache shows the network-error
     * page.
     */
    TextHttpResponseHandler courseHandler = new TextHttpResponseHandler("UTF-8") {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // The key is "course_key" + course id + user id, the same key parseCourseJson writes,
            // so one user's cached answer is not shown to another.
            String json = AppContext.getStringPreference("course_key" + courseId + UserManager.getInstance().getUid(), "");
            if (!TextUtils.isEmpty(json)) {
                hideEmpty();
                DialogUtil.dismissDialog();

                parseCourseJson(json);
            } else {
                // A response arriving after the activity started finishing touches no views.
                if (!isFinishing()) {
                    showError();
                    DialogUtil.dismissDialog();
                }
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            if (!isFinishing()) {
                hideEmpty();
                DialogUtil.dismissDialog();
                parseCourseJson(responseString);
            }
        }
    };

    /**
     * Parses a course answer from the network or the cache. When the answer is valid it replaces
     * courseEntity and re-picks selectedClass and isSigned; either way it refreshes the views and
     * may switch tabs.
     */
    private void parseCourseJson(String responseString) {
        CourseDetailResult result = StringUtil.parseJson(responseString, CourseDetailResult.class);
        if (result != null && result.OK() && result.result != null) {
            courseEntity = result.result;
            // Picked again from the new answer, so a user change (e.g. logout) leaves no stale
            // signed class.
            selectedClass = null;
            isSigned = false;

            if (courseEntity.classList != null && courseEntity.classList.size() > 0) {
                for (CourseDetailResult.ResultEntity.ClassEntity entity : courseEntity.classList) {
                    if ("1".equals(entity.isSign)) {
                        selectedClass = entity;
                        isSigned = true;

                        // Only an answer that contains a signed class is cached, so the offline
                        // fallback restores a signed state or nothing.
                        AppContext.setStringPreference("course_key" + courseId + UserManager.getInstance().getUid(), responseString);
                        break;
                    }
                }

                // Without a signed class the user's pick from selectClass is kept.
                if (selectedClass == null)
                    selectedClass = courseEntity.classList.get(selectedClassIndex < courseEntity.classList.size() ? selectedClassIndex : 0);
            }
        }
        // Runs even when parsing failed; updateViews then shows the empty page if no course or
        // class was ever set, and otherwise redraws from the previous answer.
        updateViews();
        // Only moves the pager while the first tab is showing, so a refresh does not pull the user
        // off a tab they chose; a signed user lands on index 1, the directory tab added second in
        // initData.
        if (mViewPager.getCurrentItem() == 0)
            mViewPager.setCurrentItem(isSigned ? 1 : 0);
    }


    /**
     * Handles the free-course join request from doJoinCourse; on success refreshAfterChange
     * refetches so the button switches from join to study.
     */
    TextHttpResponseHandler joinHandler = new TextHttpResponseHandler("UTF-8") {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            DialogUtil.dismissDialog();
            TLog.log(logTag, "Join Course success:" + responseString);
            Result result = StringUtil.parseJson(responseString, Result.class);
            if (result != null && result.OK()) {
                ToastUtil.showToast(R.string.course_detail_join_success);
                refreshAfterChange();
            } else {
                ToastUtil.showToast(R.string.course_detail_join_failure);
            }
        }


        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            DialogUtil.dismissDialog();
            ToastUtil.showToast(R.string.course_detail_join_failure);
        }
    };

    /**
     * Registered in initData for "com.gn100.action.USER_CHANGE" and removed in onDestroy; a login
     * or logout refetches, because the signed state depends on the user.
     */
    private BroadcastReceiver userChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshAfterChange();
        }
    };

    /**
     * Added to PaySuccessObservable in initData and removed in onDestroy; it refetches after a
     * paid join, since doJoinCourse sends paid courses to the payment screen.
     */
    private Observer payObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            refreshAfterChange();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_detail;
    }

    @Override
    public void initViews() {
        // Collapse progress of the app bar drives the title and button-background alpha in
        // onOffsetChanged.
        appBar.addOnOffsetChangedListener(this);
        goBack.setOnClickListener(this);
        goBack2.setOnClickListener(this);
        emptyLayout.setOnLayoutClickListener(this);
        btnCourseDetail.setOnClickListener(this);
        tvCourseDetailCollect.setOnClickListener(this);
        tvCourseDetailShare.setOnClickListener(this);
        tv_course_detail_noteTip.setOnClickListener(this);
        ivCourseDetail.setOnClickListener(this);
        tvDownloadCourseFile.setOnClickListener(this);

        adjustBackButton();
        adjustShareButton();
        TLog.log(logTag, "Header Height = " + (int) TDevice.getScreenWidth() * 404 / 720);
        // The header keeps a 720:404 shape, with integer math after the cast; for example, a
        // 1080-pixel-wide screen gives 1080 * 404 / 720 = 606.
        int headerHeight = (int) TDevice.getScreenWidth() * 404 / 720;
        AppBarLayout.LayoutParams lp = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
        // The header scrolls away with the content but stops at its collapsed height rather than
        // leaving the screen.
        lp.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbar.setLayoutParams(lp);
    }

    private void adjustBackButton() {
        // Sizes the circle behind the back button to the icon height plus 25 and centres it on the
        // icon. Example: a 48×48 icon with left padding 12 gives width 73, margin 12 - (73 - 48) /
        // 2 = 0, plus 48 / 7 = 6.
        Drawable d = getResources().getDrawable(R.drawable.topbar_back_);
        RelativeLayout.LayoutParams backlp = (RelativeLayout.LayoutParams) viewBg.getLayoutParams();
        backlp.width = d.getIntrinsicHeight() + 25;
        backlp.height = d.getIntrinsicHeight() + 25;
        int blp = goBack.getPaddingLeft();
        blp -= (backlp.width - d.getIntrinsicWidth()) / 2;
        backlp.leftMargin = blp + d.getIntrinsicWidth() / 7;
        viewBg.setLayoutParams(backlp);
    }

    private void adjustShareButton() {
        // Same centring for the share button, using its right margin and padding plus 35. Example:
        // a 48-pixel icon, margin 10 and padding 8 give width 83 and right margin 18 - (83 - 48) /
        // 2 = 1.
        Drawable d = getResources().getDrawable(R.drawable.course_detail_share_normal);
        RelativeLayout.LayoutParams backlp = (RelativeLayout.LayoutParams) viewShare.getLayoutParams();
        RelativeLayout.LayoutParams sharelp = (RelativeLayout.LayoutParams) tvCourseDetailShare.getLayoutParams();
        backlp.width = d.getIntrinsicHeight() + 35;
        backlp.height = d.getIntrinsicHeight() + 35;
        int slp = sharelp.rightMargin + tvCourseDetailShare.getPaddingRight();
        slp -= (backlp.width - d.getIntrinsicWidth()) / 2;
        backlp.rightMargin = slp;
        viewShare.setLayoutParams(backlp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reread on every resume so that a change made in settings, or by the dialog below, takes
        // effect.
        isMoveInternetPlay = AppContext.getBooleanPreference("moveInternetPlay", false);
        // Every return to the page shows the loading view and fetches the course again.
        refreshCourse();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        courseId = getIntent().getStringExtra("EXTRA_KEY_COURSE_ID");
        // Another course starts from its first class, not the class picked in the last one.
        selectedClassIndex = 0;
        // The store manager is a shared instance, so the listeners are set again to point
        // callbacks at this activity.
        storeManager = CourseStoreManger.getInstance(CourseDetailActivity.this);
        storeManager.setOnStoreCourseListener(this);
        storeManager.setOnCancelStoreCourseListener(this);

        refreshCourse();
    }

    @Override
    public void initData() {
        courseId = getIntent().getStringExtra("EXTRA_KEY_COURSE_ID");
        planId = getIntent().getStringExtra("EXTRA_KEY_PLAN_ID");
        storeManager = CourseStoreManger.getInstance(CourseDetailActivity.this);
        storeManager.setOnStoreCourseListener(this);
        storeManager.setOnCancelStoreCourseListener(this);
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.course_detail_introduction));
        titles.add(getString(R.string.course_detail_directory));
        titles.add(getString(R.string.course_detail_comment));

        mTabLayout.addTab(mTabLayout.newTab().setText(titles.get(0)));
        mTabLayout.addTab(mTabLayout.newTab().setText(titles.get(1)));
        mTabLayout.addTab(mTabLayout.newTab().setText(titles.get(2)));
        List<Fragment> fragments = new ArrayList<>();
        introductionFragment = new CourseDetailIntroductionFragment();
        directoryFragment = new CourseDetailDirectoryFragment();
        commentFragment = new CourseDetailCommentFragment();

        fragments.add(introductionFragment);
        fragments.add(directoryFragment);
        fragments.add(commentFragment);

        CourseDetailAdapter adapter = new CourseDetailAdapter(getSupportFragmentManager(), fragments, titles);
        mViewPager.setAdapter(adapter);
        // The limit equals the page count, so all three fragments stay attached. updateViews calls
        // the refresh methods on the instances held in these fields.
        mViewPager.setOffscreenPageLimit(adapter.getCount());
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabsFromPagerAdapter(adapter);

        PaySuccessObservable.getInstance().addObserver(payObserver);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.gn100.action.USER_CHANGE");
        registerReceiver(userChangeReceiver, filter);
        try {
            if (planId != null && !planId.isEmpty()) {
                // The delay lets the detail page start before the player for the intent's plan
                // opens on top of it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UIHelper.showPlayer(CourseDetailActivity.this, planId, "");
                    }
                }, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations from initData; skipping them would leave the observer and
        // receiver calling into a destroyed activity.
        super.onDestroy();
        PaySuccessObservable.getInstance().deleteObserver(payObserver);
        unregisterReceiver(userChangeReceiver);
        storeManager.clearActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back:
            case R.id.go_back_2:
                onBackPressed();
                break;
            case R.id.iv_course_detail:
                playCourse();
                break;
            case R.id.iv_course_detail_share:
                // Sharing needs a loaded course; "/?apptype=yixuetang" is appended to the share
                // URL.
                if (courseEntity != null) {
                    DialogUtil.showShareDialog(courseEntity.imgurl, courseEntity.shareUrl + "/?apptype=yixuetang", courseEntity.courseName, courseEntity.shareContent, CourseDetailActivity.this);
                }
                break;
            case R.id.tv_course_detail_collect:
                // The selected state is set by updateViews from isFav and by the store callbacks,
                // so it decides whether this click stores or cancels.
                if (tvCourseDetailCollect.isSelected()) {
                    storeManager.cancelStoreCourse(courseId);
                } else {
                    storeManager.storeCourse(courseId);
                }
                break;
            case R.id.tv_download_course_file:
                // Files and notes act only for a class with a known isSign; "1" opens them, any
                // other value shows the sign-up tip, and null does nothing.
                if (selectedClass != null && selectedClass.isSign != null) {
                    if (selectedClass.isSign.equals("1")) {
                        UIHelper.showCourseFiles(courseId, selectedClass.classId + "", this);
                    } else {
                        ToastUtil.showToastMessage(getString(R.string.tip_course_deteil_sign));
                    }
                }

                break;
            case R.id.tv_course_detail_noteTip:
                if (selectedClass != null && selectedClass.isSign != null) {
                    if (selectedClass.isSign.equals("1")) {
                        UIHelper.showCourseNotes(selectedClass.classId + "", selectedClass.courseType, selectedClass.planList, this);
                    } else {
                        ToastUtil.showToastMessage(getString(R.string.tip_course_deteil_sign));
                    }
                }
                break;
            case R.id.btn_course_detail:
                // A guest goes to login. A signed class plays. An unsigned class whose isFill is
                // "0" only gets a tip; any other isFill starts the join.
                if (UserManager.getInstance().isLoggedIn()) {
                    if (selectedClass != null) {
                        if (!("1".equals(selectedClass.isSign))) {
                            if ("0".equals(selectedClass.isFill)) {
                                ToastUtil.showTipToast(R.string.course_detail_join_fill);
                            } else {
                                joinCourse();
                            }
                        } else {
                            playCourse();
                        }
                    }
                } else {
                    UIHelper.showLogin(this);
                }
                break;
            case R.id.btn_reload:
                // A reload click takes the same loading path as onResume.
                refreshCourse();
                break;
            default:
                break;
        }
    }

    /**
     * 播放顺序：
     * 无网络时播放已下载的视频
     * 已报名时正在直播的章节
     * 最后一次学到的章节
     * 试看或可播放的章节
     */
    private void playCourse() {
        // Does nothing for courseType 3, the type updateViews gives no try-see badge. Each step
        // below returns as soon as it starts playback.
        if (selectedClass != null && selectedClass.courseType != 3) {
            if (selectedClass.planList != null && !selectedClass.planList.isEmpty()) {
                //先播缓存
                if (playDownloadedVideo()) {
                    return;
                }
                if (playLivePlan()) {
                    return;
                }

//                    播放此班级里最后一次学到的章节
                if (courseEntity.recodeText != null && !TextUtils.isEmpty(courseEntity.recodeText.planId) && !courseEntity.recodeText.planId.equalsIgnoreCase("0")) {
                    UIHelper.showPlayerFromTime(this, courseEntity.recodeText.planId, courseEntity.recodeText.planName, courseEntity.recodeText.playTime);
//                        播放试听章节
                } else if (hasTrySee) {
                    UIHelper.showTrialPlan(this, tryPlanId, tryPlanDesc);
                } else if (tryPlanId != null && !tryPlanId.isEmpty()) {
                    UIHelper.showPlayer(this, tryPlanId, tryPlanDesc);
                } else {
                    ToastUtil.showToast(R.string.tip_course_detail_no_plan_play);
                }
            } else {
                ToastUtil.showToast(R.string.tip_course_detail_no_plan_play);
            }
        }
    }

    /**
     * 已报名时播放状态为2（直播中）的章节
     *
     * @return 是否已开始播放
     */
    private boolean playLivePlan() {
        // Runs only for a signed user on courseType 1, and plays the first plan in list order
        // whose status is 2. The caller has already checked that planList is non-empty.
        boolean isPlayed = false;
        if (isSigned && selectedClass.courseType == 1) {
            for (CourseDetailResult.ResultEntity.ClassEntity.PlanEntity plan : selectedClass.planList) {
                if (plan.status == 2) {
                    UIHelper.showPlayer(this, plan.planId + "", plan.name);
                    isPlayed = true;
                    break;
                }
            }
        }
        return isPlayed;
    }

    public void playPlan(String planId, String realPlanId, String totalTime) {
        // Example: off Wi-Fi with the preference false, the dialog opens instead; confirming
        // stores true and calls playPlan again, which now reaches the player directly.
        if (!TDevice.isWifi()) {
            if (!isMoveInternetPlay) {
                showMoveInternetPlayDialog(planId, realPlanId, totalTime);
                return;
            }
        }
        UIHelper.showPlayerFromTime(this, planId, realPlanId, totalTime);
    }

    public void showMoveInternetPlayDialog(String planId, String realPlanId, String totalTime) {
        DialogUtil.showConfirmDialog(false, this, "", getString(R.string.tip_confirm_open_switch_move_internet_play), getString(R.string.jixu_shangke), getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppContext.setBooleanPreference("moveInternetPlay", true);
                isMoveInternetPlay = true;
                playPlan(planId, realPlanId, totalTime);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    /**
     * Acts only when TDevice.getNetworkType() returns 5. It plays the first plan in list order
     * that has a downloaded video; if none has one, it shows a toast and still returns true, so
     * playCourse tries no online path.
     */
    private boolean playDownloadedVideo() {
        if (TDevice.getNetworkType() == 5) {
            for (CourseDetailResult.ResultEntity.ClassEntity.PlanEntity leastPlan : selectedClass.planList) {
                DownLoadVideoInfo videoInfo = DownloadVideoManager.getInstance(this).getDownloadedVideo(leastPlan.planId);
                if (videoInfo != null) {
                    UIHelper.showDownloadedPlayer(this, videoInfo.planId + "", videoInfo.sectionName);
                    return true;
                }
            }
            ToastUtil.showToastMessage("当前无网络");
            return true;
        }
        return false;
    }


    private void joinCourse() {
        // A confirmation naming the class appears only when the course has more than one class to
        // choose from.
        if (courseEntity.classList.size() > 1) {
            DialogUtil.showMessageDialog(this, "", "是否确认报名" + selectedClass.name, "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doJoinCourse();
                }
            });
        } else {
            doJoinCourse();
        }
    }

    private void doJoinCourse() {
        // Any isFree other than "0", including null, goes to payment, whose success comes back
        // through payObserver. Free courses join directly and get their result in joinHandler.
        if (!("0".equals(courseEntity.isFree))) {
            UIHelper.showPayment(this, selectedClass.classId, courseEntity.courseId);
        } else {
            DialogUtil.showWaitDialog(this, R.string.course_detail_join_ing, false);
            GN100Api.joinCourse(courseId, String.valueOf(selectedClass.classId), joinHandler);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // 折叠时标题渐显，按钮背景渐隐，背景透明度最高0.7
        float offset = (float) Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange();
        tvCenter.setAlpha(offset);
        float bg_offset = Math.abs(offset - 1);
        viewBg.setAlpha(bg_offset > 0.7f ? 0.7f : bg_offset);
        viewShare.setAlpha(bg_offset > 0.7f ? 0.7f : bg_offset);
    }


    @Override
    public void onStoreSuccess() {
        tvCourseDetailCollect.setSelected(true);
        tvCourseDetailCollect.setText(R.string.course_detail_cancel_collect);
    }

    @Override
    public void onCancelSuccess() {
        tvCourseDetailCollect.setSelected(false);
        tvCourseDetailCollect.setText(R.string.course_detail_collect);
    }

    /**
     * Returns the prebuilt fragment instances from initData, so getItem always hands back the same
     * object per position.
     */
    static class CourseDetailAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments;
        private List<String> titles;

        public CourseDetailAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Hides the content behind the loading page while the fetch runs, which suits first load and
     * retry.
     */
    public void refreshCourse() {
        showLoading();
        GN100Api.getCourseDetail(courseId, courseHandler);
    }

    /**
     * Keeps the content visible under a wait dialog, and also tells home-list observers to
     * refresh, since joining or paying changes what they show.
     */
    private void refreshAfterChange() {
        DialogUtil.showWaitDialog(this, R.string.refresh_data, false);
        GN100Api.getCourseDetail(courseId, courseHandler);
        RefreshHomeListFragmentObservable.getInstance().notifyObservers();
    }

    private void updateViews() {
        // Without a course or a chosen class there is nothing to draw, so the empty page replaces
        // the content.
        if (courseEntity == null || selectedClass == null) {
            showEmpty();
            return;
        }

        // The fragments are refreshed first; updateViews runs only after initData has created
        // them.
        introductionFragment.loadIntroduction();
        directoryFragment.loadPlans();
        commentFragment.updateHeader();

        GN100Image.displayImage(courseEntity.imgurl, ivCourseDetail, imageOptions);
        hasTrySee = false;
        tryPlanId = null;
        tryPlanDesc = null;
        if (3 == selectedClass.courseType) {  // 类型3不显示试看
            ivTrySee.setVisibility(View.GONE);
        } else {
            if ("1".equals(selectedClass.isSign)) {
                if (selectedClass.planList != null && !selectedClass.planList.isEmpty()) {
                    boolean isTryPlan = false;
                    for (CourseDetailResult.ResultEntity.ClassEntity.PlanEntity plan : selectedClass.planList) {
                        // Skips plans with totalTime "0" unless their status is 2. There is no
                        // break, so the last plan that passes wins: for plans A ("0", status 1), B
                        // ("1200", 3) and C ("0", 2), tryPlanId ends as C's.
                        if (plan.totalTime.equalsIgnoreCase("0") && plan.status != 2) continue;
                        tryPlanId = plan.planId;
                        tryPlanDesc = plan.desc;
                        isTryPlan = true;
                    }
                    if (isTryPlan) {
                        ivTrySee.setVisibility(View.VISIBLE);
                    } else {
                        ivTrySee.setVisibility(View.GONE);
                    }
                } else {
                    ivTrySee.setVisibility(View.GONE);
                }
            } else {    // 未报名
                if (selectedClass.planList != null) {
                    for (CourseDetailResult.ResultEntity.ClassEntity.PlanEntity tryPlan : selectedClass.planList) {
                        // Unsigned users get the first plan in list order whose trySee is "1", and
                        // the badge shows only if one exists.
                        if (!("1".equals(tryPlan.trySee))) continue;
                        hasTrySee = true;
                        tryPlanId = tryPlan.planId;
                        tryPlanDesc = tryPlan.desc;
                        break;
                    }
                }
                ivTrySee.setVisibility(hasTrySee ? View.VISIBLE : View.GONE);
            }
        }
        updateJoinButton();
        // Only isFav "0" counts as not collected; any other value, including null, shows the
        // collected state.
        if ("0".equals(courseEntity.isFav)) {
            tvCourseDetailCollect.setSelected(false);
            tvCourseDetailCollect.setText(R.string.course_detail_collect);
        } else {
            tvCourseDetailCollect.setSelected(true);
            tvCourseDetailCollect.setText(R.string.course_detail_cancel_collect);
        }

        // The status line shows the last studied plan name, and is hidden when there is none.
        if (courseEntity.recodeText != null && courseEntity.recodeText.planName != null && !courseEntity.recodeText.planName.isEmpty()) {
            tvCourseStatus.setVisibility(View.VISIBLE);
            tvCourseStatus.setText(courseEntity.recodeText.planName);
        } else {
            tvCourseStatus.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 110) {
            // 交给目录页处理
            directoryFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void updateJoinButton() {
        // An unsigned class shows isFill "0" and "2" as disabled states, and any other value as an
        // enabled join. A signed class shows, in priority order: disabled for type 3, enter-live,
        // continue when a record has a non-"0" planId and playTime, and otherwise begin.
        if (!("1".equals(selectedClass.isSign))) {      // 未报名
            if ("0".equals(selectedClass.isFill)) {
                btnCourseDetail.setText(R.string.course_detail_join_fill);
                btnCourseDetail.setEnabled(false);
            } else if ("2".equals(selectedClass.isFill)) {
                btnCourseDetail.setText(R.string.course_detail_join_finish);
                btnCourseDetail.setEnabled(false);
            } else {
                btnCourseDetail.setText(R.string.course_detail_join);
                btnCourseDetail.setEnabled(true);
            }
        } else {       //已报名
            if (3 == selectedClass.courseType) {
                btnCourseDetail.setText(R.string.course_detail_already_join);
                btnCourseDetail.setEnabled(false);
            } else if (isLiveInProgress()) {
                btnCourseDetail.setText(R.string.course_detail_enter_live);
                btnCourseDetail.setEnabled(true);
            } else if (courseEntity.recodeText != null && !TextUtils.isEmpty(courseEntity.recodeText.planId) && !courseEntity.recodeText.planId.equalsIgnoreCase("0") && !courseEntity.recodeText.playTime.equalsIgnoreCase("0")) {      // 已经有学习纪录
                btnCourseDetail.setText(R.string.course_detail_continue_study);
                btnCourseDetail.setEnabled(true);
            } else {         //未开始学习
                btnCourseDetail.setText(R.string.course_detail_begin_study);
                btnCourseDetail.setEnabled(true);
            }
        }
    }

    /**
     * Applies the same status-2 test as playLivePlan on courseType 1 plans, without the isSigned
     * check, and returns on the first match.
     */
    private boolean isLiveInProgress() {
        boolean ret = false;
        if (selectedClass != null && selectedClass.planList != null) {
            if (selectedClass.courseType == 1) {

                for (CourseDetailResult.ResultEntity.ClassEntity.PlanEntity p : selectedClass.planList) {
                    if (p.status == 2) {
                        return true;
                    }
                }
            }
        }
        return ret;
    }

    public void selectClass(int selectedIndex) {
        // The index is kept so later refreshes without a signed class keep this pick. It must only
        // run after an answer has set courseEntity.
        this.selectedClassIndex = selectedIndex;
        selectedClass = courseEntity.classList.get(selectedClassIndex);
        updateViews();
    }

    private void showLoading() {
        // The four state helpers below all toggle the same pair, llEmpty and courseDetailView, so
        // exactly one is visible; each skips everything if emptyLayout is null.
        if (emptyLayout != null) {
            emptyLayout.setErrorType(EmptyLayout.LOADING);
            llEmpty.setVisibility(View.VISIBLE);
            courseDetailView.setVisibility(View.GONE);
        }
    }

    private void showError() {
        if (emptyLayout != null) {
            emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
            llEmpty.setVisibility(View.VISIBLE);
            courseDetailView.setVisibility(View.GONE);
        }
    }

    private void showEmpty() {
        if (emptyLayout != null) {
            emptyLayout.setErrorType(EmptyLayout.NO_DATA);
            llEmpty.setVisibility(View.VISIBLE);
            courseDetailView.setVisibility(View.GONE);
        }
    }

    private void hideEmpty() {
        // The content becomes visible before parsing, and updateViews may switch back to the empty
        // page if the answer has no usable class.
        if (emptyLayout != null) {
            emptyLayout.dismiss();
            llEmpty.setVisibility(View.GONE);
            courseDetailView.setVisibility(View.VISIBLE);
        }
    }

}
