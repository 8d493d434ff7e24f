/*
 * Shows the signed-in user's course list under a profile header, with a paged footer and message
 * and download badges. initData wires everything in order: observers, cached JSON, header and
 * footer, the first list render, a broadcast receiver, pull-to-refresh, scroll and gesture
 * listeners, and a download content observer; onDestroy undoes the registrations. Server pages
 * arrive in responseHandler, which sets courseList and clears displayedCourses when isReload is
 * true. refreshCourseList then appends courseList to displayedCourses, which the adapter renders.
 * pageNum, pageTotal, hasMore and isReload are shared by the scroll listener, loadMore, reloadData
 * and the response handler to decide between appending and replacing.
 */
package com.teldeto.tianyi.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.AppContext;
import com.teldeto.tianyi.DownloadVideoManager;
import com.teldeto.tianyi.GetNewMessageNumManger;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.UserManager;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.api.remote.GN100Image;
import com.teldeto.tianyi.base.CommonFragment;
import com.teldeto.tianyi.bean.MineCenterBean;
import com.teldeto.tianyi.db.DownLoadVideoDBManger;
import com.teldeto.tianyi.observable.HaveMyCourseObservable;
import com.teldeto.tianyi.observable.HaveNewMssageObservable;
import com.teldeto.tianyi.provider.DownloadVideoProvider;
import com.teldeto.tianyi.ui.MainActivity;
import com.teldeto.tianyi.util.StringUtil;
import com.teldeto.tianyi.util.TDevice;
import com.teldeto.tianyi.util.TLog;
import com.teldeto.tianyi.util.ToastUtil;
import com.teldeto.tianyi.util.UIHelper;
import com.teldeto.tianyi.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.Header;

/**
 * 我的
 */
public class MineFragment extends CommonFragment {
    /**
     * Page requested next from the server. It starts at 1, loadMore raises it by one before each
     * request, and reloads or logout set it back to firstPage.
     */
    private int pageNum = 1;
    private static final String LOG_TAG = MineFragment.class.getCanonicalName();
    private int pageSize = 20;
    /**
     * Gates both appending in refreshCourseList and auto-loading in the scroll listener. A failure
     * or an empty list sets it false, and a successful non-empty page sets it true.
     */
    private boolean hasMore = true;

    @Bind(R.id.iv_message)//消息
    RelativeLayout iv_message;
    @Bind(R.id.iv_setting)//设置
    ImageButton iv_setting;

    @Bind(R.id.refresh)//刷新
    SwipeRefreshLayout refresh;

    @Bind(R.id.listview)//课程列表
    ListView listView;

    private TextView tvSchedule;

    /**
     * Preference key for the last server response, built from the user id in loadCachedInfo, so
     * each user's cached list is stored under its own key.
     */
    private String infoCacheKey;

    /**
     * When true, the next successful page clears displayedCourses before it is added. Reloads and
     * cache loads set it, and loadMore clears it so further pages append.
     */
    private boolean isReload = false;

    private CircleImageView avatarImage;

    @Bind(R.id.msg_num)//消息数目
            FrameLayout msg_num_bg;

    @Bind(R.id.tv_msg_num)//消息数目以数字显示
            TextView tv_msg_num;

    @Bind(R.id.tv_my_course)
    TextView tv_my_course;

    @Bind(R.id.ll_top)
    LinearLayout ll_top;

    private TextView orderText;

    private TextView vipText;

    private TextView storeText;

    private ImageView tipImage;

    private RelativeLayout footerView;

    private Button loadMoreButton;

    private ProgressBar loadingProgress;

    private MyAdapter adapter;
    private LinearLayout headerView;//整个header

    private LinearLayout headLoginLayout;//登陆资料以下的内容

    private LinearLayout loginLayout;//未登陆
    private LinearLayout noCourseLayout;//已登陆

    private Button loginButton;//立刻登陆

    private Button selectCourseButton;//去选课

    /**
     * Page count reported by the server. It is zero until the first successful response, so the
     * scroll listener cannot load more before then.
     */
    private int pageTotal;//总页数

    private DownLoadVideoDBManger.DownloadContentObserver downloadObserver;

    private RelativeLayout downloadCenterLayout;//下载中心按钮

    /**
     * Header height minus the height of headLoginLayout, measured once in measureHeader. The
     * scroll listener fades the title in over the last 40% of this distance.
     */
    private int collapseDistance;//滚动到收缩的 距离

    private ImageView statusTipImage;

    private final int firstPage = 1;
    private final int defaultPage = 1;

    private MyObserver observer;

    /**
     * Holds only the most recent page, from the server or the cache; refreshCourseList copies it
     * into displayedCourses, and logout sets it to null.
     */
    private List<MineCenterBean.ResultEntity.DataEntity> courseList = new ArrayList<>();//从接口返回的课程列表
    /**
     * The adapter's only data source. It grows by one page per qualifying refreshCourseList call
     * and is emptied on logout or when a page arrives with isReload set.
     */
    private List<MineCenterBean.ResultEntity.DataEntity> displayedCourses = new ArrayList<>();//listview显示数据

    /**
     * 是否是教学日的标志 0 否，1是
     */
    public int dayCourseFlag = 0;//是否是教学日,0-不是,1-是

    /**
     * Bound to the looper of the thread that constructs the fragment. It reacts only to message
     * code 8, and answers it by re-evaluating the download badge.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 8:
                    updateDownloadTip();
                    break;
            }
        }

    };

    /**
     * Shows the download badge when at least one video is stored locally and hides it when none
     * is, but only while signed in and online. Otherwise the badge keeps whatever visibility it
     * already had.
     */
    private void updateDownloadTip() {
        int videoCount = DownloadVideoManager.getInstance(getActivity()).getVideoCount();
        if (UserManager.getInstance().isLoggedIn() && isNetworkAvailable()) {

            if (videoCount > 0) {
                statusTipImage.setVisibility(View.VISIBLE);
            } else {
                statusTipImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Watches only the download provider's URI itself (false excludes descendants) and hands the
     * handler to the observer; onDestroy unregisters this same instance.
     */
    private void registerDownloadObserver() {
        final Uri uri = DownloadVideoProvider.CONTENT_URI;
        downloadObserver = new DownLoadVideoDBManger.DownloadContentObserver(getActivity(), handler);
        getActivity().getContentResolver().registerContentObserver(uri, false, downloadObserver);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void initViews(View view) {

        iv_setting.setOnClickListener(this);

        iv_message.setOnClickListener(this);

    }

    /**
     * Order matters. Header and footer must be added before refreshCourseList first sets the
     * adapter, because older ListView versions reject headers and footers added after setAdapter.
     * The cache must also be loaded first so that this first render can show it.
     */
    @Override
    public void initData() {
        // Reusing one observer means a repeated initData does not register a duplicate, because
        // java.util.Observable ignores an observer it already holds.
        if (observer == null) {
            observer = new MyObserver();
        }
        HaveNewMssageObservable.getInstance().addObserver(observer);
        HaveMyCourseObservable.getInstance().addObserver(observer);
        // The count may have come while this tab did not exist yet.
        GetNewMessageNumManger.getInstance(getActivity()).showNewMessageNum(msg_num_bg, tv_msg_num);

        loadCachedInfo();
        initHeader();//初始化整体的头
        initFooter();//初始化整体的尾

        // First render: with a cache it shows the cached page; without one it installs the adapter
        // over an empty list. No request is sent from here.
        refreshCourseList();
        registerReceivers();
        setupRefresh();
        setupScrollListener();
        setupGestureListener();
        registerDownloadObserver();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads the avatar each time the fragment starts, from the stored user's large image
        // URL.
        GN100Image.loadImage(UserManager.getInstance().readUser().large, avatarImage);
    }

    /**
     * The detector is fed touches on the top bar only, and its listener handles double taps there.
     */
    private void setupGestureListener() {
        final GestureDetector gestureDetector = new GestureDetector(getActivity(), new simpleGestureListener());
        ll_top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Rebuilds courseList and dayCourseFlag from the current user's cached JSON, but only when
     * signed in and the cache is non-empty. It leaves displayedCourses alone, so refreshCourseList
     * must run afterwards to show the data. Setting isReload makes the next server page replace
     * what is shown instead of appending to it.
     */
    private void loadCachedInfo() {

        //缓存从接口返回的数据
        infoCacheKey = "mine_center_info" + UserManager.getInstance().getUid();
        boolean isNotEmpty = !TextUtils.isEmpty(AppContext.get(infoCacheKey, ""));
        if (isNotEmpty && UserManager.getInstance().isLoggedIn()) {
            MineCenterBean mineCenterBean = StringUtil.fromJson(AppContext.get(infoCacheKey, ""), MineCenterBean.class);
            courseList = mineCenterBean.getResult().getData();
            dayCourseFlag = mineCenterBean.getResult().getIsDayCourse();
            isReload = true;
        }
    }

    private boolean isNetworkAvailable() {
        return TDevice.isNetworkAvailable();
    }

    /**
     * The footer holds the load-more button and spinner. It is hidden for signed-out users and is
     * shown again only by the scroll listener.
     */
    private void initFooter() {
        //初始化listview 的尾部
        footerView = (RelativeLayout) View.inflate(getActivity(), R.layout.list_item_fooder_mine_fragment, null);
        loadMoreButton = (Button) footerView.findViewById(R.id.bt_load_more);
        loadingProgress = (ProgressBar) footerView.findViewById(R.id.loading);
        loadMoreButton.setOnClickListener(this);
        listView.addFooterView(footerView);

        if (!UserManager.getInstance().isLoggedIn()) {
            footerView.setVisibility(View.GONE);
        }
    }

    private void setupScrollListener() {
        try {
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                    try {
                        // Signed in with pages left: once the last position is visible and hasMore
                        // holds, the footer is shown and the next page is requested. getCount
                        // includes header and footer, so the last position is the footer. For
                        // example, pageTotal 3 and pageNum 1 requests page 2. When all pages are
                        // loaded (pageTotal above 1 and pageNum at or past it), the button shows
                        // the end text; otherwise the footer is hidden.
                        if (UserManager.getInstance().isLoggedIn() && pageTotal > pageNum) {
                            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                                if (hasMore) {
                                    footerView.setVisibility(View.VISIBLE);
                                    loadMore();
                                }
                            }
                        } else if (pageTotal > 1 && pageTotal <= pageNum) {
                            loadMoreButton.setText("\u5df2\u7ecf\u5230\u5e95\u4e86");
                        } else {
                            footerView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Only while the header is the first visible child does its top offset measure
                    // how far the list has scrolled. Once the header is off screen, the title is
                    // plain white.
                    if (view.getFirstVisiblePosition() == 0) {
                        if (view.getChildAt(0) != null) {
                            // Y is how many pixels of the header have scrolled above the list's
                            // top.
                            int Y = Math.abs(view.getChildAt(0).getTop());

                            if (Y >= collapseDistance * 0.6f) {
                                // 滚动超过收缩距离的60%时，标题文字透明度随滚动渐变
                                float fl = interpolate((float) (collapseDistance - Y) / (collapseDistance * 0.4f), 255, 0);
                                int c = Color.argb((int) fl, 74, 189, 204);
                                c = Color.argb((int) fl, 255, 255, 255);
                                tv_my_course.setTextColor(c);
                            } else {
                                // 滚动较少时标题文字透明
                                tv_my_course.setTextColor(getResources().getColor(R.color.transparent));
                            }
                        }
                    } else {
                        // 当滚动的距离>顶部控件的高度，显示titleview
                        tv_my_course.setTextColor(getResources().getColor(R.color.white));
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear interpolation: fraction 0 returns start, 1 returns end, and values outside 0..1
     * extrapolate past them. For example, (0.5, 255, 0) gives 127.5.
     */
    public static float interpolate(float fraction, Number start, Number end) {
        return start.floatValue() + (end.floatValue() - start.floatValue()) * fraction;
    }

    private void setupRefresh() {
        //SwipeRefreshLayout 设置颜色
        refresh.setColorSchemeResources(R.color.main_1e82d2);
        //下拉刷新完成课程列表和消息数目
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads page one of the courses and also refetches the new-message count.
                reloadData();
                GetNewMessageNumManger.getInstance(getActivity()).fetchNewMessageNum();
            }

        });
    }

    /**
     * Full reload of page one. When signed in, it resets pageNum and sets isReload so the reply
     * replaces the list, re-reads the cache into courseList, then sends the request. When signed
     * out, loadCachedInfo changes nothing and requestCourses only stops the spinner.
     */
    private void reloadData() {
        if (UserManager.getInstance().isLoggedIn()) {
            isReload = true;
            pageNum = firstPage;
        }
        loadCachedInfo();
        requestCourses();
    }

    /**
     * Requests the current pageNum through the shared responseHandler; both response callbacks
     * stop the spinner.
     */
    private void requestCourses() {
        if (UserManager.getInstance().isLoggedIn()) {
            refresh.setRefreshing(true);
            GN100Api.getMineCenter(UserManager.getInstance().getUid(), pageNum, pageSize, responseHandler);
        } else {
            refresh.setRefreshing(false);
        }
    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gn100.action.REGISTER_SUCCESS");
        intentFilter.addAction("com.gn100.action.USER_CHANGE");
        intentFilter.addAction("com.gn100.action.LOGOUT");
        intentFilter.addAction("com.gn100.action.EDIT_HEAD_PORTRAIT");
        intentFilter.addAction("intent_action_edit_nick_key");
        intentFilter.addAction("com.gn100.action.FINISH_DOWNLOAD");
        //监听网络
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The connectivity broadcast is sticky, so the platform may call the receiver right after
        // registration, and that call runs reloadData. onDestroy unregisters from the same host
        // context.
        getHostContext().registerReceiver(accountReceiver, intentFilter);
    }

    private final BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Logout resets paging, drops courseList and empties the shown list before
            // re-rendering, so the empty-state header appears. The timestamp query makes each
            // avatar load use a distinct URL.
            if ("com.gn100.action.LOGOUT".equals(action)) {
                statusTipImage.setVisibility(View.GONE);
                msg_num_bg.setVisibility(View.GONE);
                displayedCourses.clear();
                courseList = null;
                dayCourseFlag = 0;
                pageNum = firstPage;
                footerView.setVisibility(View.GONE);
                updateLoginState();
                GN100Image.loadImage(UserManager.getInstance().readUser().large + "?t=" + System.currentTimeMillis(), avatarImage);
                refreshCourseList();
            } else if ("com.gn100.action.REGISTER_SUCCESS".equals(action) || "com.gn100.action.USER_CHANGE".equals(action)) {
                updateUserHead();
                reloadData();
            } else if ("com.gn100.action.EDIT_HEAD_PORTRAIT".equals(action)) {//修改头像
                //改变里面头像
                GN100Image.loadImage(UserManager.getInstance().readUser().large + "?t=" + System.currentTimeMillis(), avatarImage);
            } else if ("com.gn100.action.FINISH_DOWNLOAD".equals(action)) {//下载完成
                reloadData();
            }

            //监听网络
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
                    .getAction())) {
                reloadData();
            }
        }
    };

    /**
     * Handles clicks from the two bound top views and from the header views set up in initHeader.
     * Most destinations need sign-in and open the login screen instead; ids not listed are
     * ignored.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_message://消息
                GetNewMessageNumManger.getInstance(getActivity()).clearNewMessageNum(msg_num_bg);//去掉消息中心的新消息提示
                break;
            case R.id.iv_setting://设置
                UIHelper.showSettings(getActivity());
                break;
            case R.id.iv_avatar:  //头像(如果没登陆的话  跳到登陆页面  如果登陆的话   跳转个人资料页面)
                if (!UserManager.getInstance().isLoggedIn()) {
                    UIHelper.showLogin(getActivity());
                } else {
                    UIHelper.showAvatar(getActivity());
                }
                break;
            case R.id.ll_order://订单
                if (!UserManager.getInstance().isLoggedIn()) {
                    UIHelper.showLogin(getActivity());
                } else {
                    UIHelper.showOrder(getActivity());
                }
                break;
            case R.id.ll_vip://VIP会员
                if (!UserManager.getInstance().isLoggedIn()) {
                    UIHelper.showLogin(getActivity());
                } else {
                    UIHelper.showVip(getActivity());
                }
                break;
            case R.id.ll_store://我的收藏
                if (!UserManager.getInstance().isLoggedIn()) {
                    UIHelper.showLogin(getActivity());
                } else {
                    UIHelper.showStore(getActivity());
                }
                break;
            case R.id.tv_schedule://教学日程
                if (UserManager.getInstance().isLoggedIn()) {
                    UIHelper.showSchedule(getActivity());
                } else {
                    UIHelper.showLogin(getActivity());
                }
                break;
            case R.id.rl_download_center://下载中心
                if (UserManager.getInstance().isLoggedIn()) {
                    UIHelper.showDownloadCenter(getActivity());
                } else {
                    UIHelper.showLogin(getActivity());
                }
                break;
            case R.id.login://立刻登陆
                UIHelper.showLogin(getActivity());
                break;
            case R.id.select_course://去选课
                ((MainActivity) getActivity()).selectTab(1);
                break;
        }

    }

    /**
     * Requests the next page for appending. Clearing isReload keeps displayedCourses, and pageNum
     * is raised before the call, for example from 1 to 2. Offline, it only shows a toast and
     * leaves pageNum unchanged.
     */
    private void loadMore() {

        if (isNetworkAvailable()) {
            isReload = false;

            loadingProgress.setVisibility(View.VISIBLE);
            loadMoreButton.setText("\u6b63\u5728\u52a0\u8f7d\u66f4\u591a\u6570\u636e...");

            pageNum = pageNum + 1;

            GN100Api.getMineCenter(UserManager.getInstance().getUid(), pageNum, pageSize, responseHandler);

        } else {
            ToastUtil.showToast("\u7f51\u7edc\u4e0d\u53ef\u7528");
        }
    }

    /**
     * Shared by reloads and load-more requests, and decodes bodies as UTF-8. The isAdded checks
     * keep both callbacks from touching views once the fragment is no longer added.
     */
    private final TextHttpResponseHandler responseHandler = new TextHttpResponseHandler("UTF-8") {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // A failure clears hasMore, so the scroll listener stops auto-loading and the
            // re-render below does not append courseList again.
            if (isAdded()) {
                hasMore = false;
                loadingProgress.setVisibility(View.GONE);
                loadMoreButton.setText("\u52a0\u8f7d\u5931\u8d25");
                TLog.debug(LOG_TAG, responseString + " = onFailure");
                if (refresh != null) {
                    refresh.setRefreshing(false);
                }
                refreshCourseList();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            if (isAdded()) {
                loadingProgress.setVisibility(View.GONE);
                TLog.debug(LOG_TAG, responseString + " = onSuccess");
                if (refresh != null) {
                    refresh.setRefreshing(false);
                }
                // A reply whose pageSize field is the string "0" is treated as the end: nothing is
                // taken from it and hasMore becomes false. Otherwise the page replaces the list
                // when isReload is set, or is appended after it.
                MineCenterBean mineCenterBean = StringUtil.fromJson(responseString, MineCenterBean.class);
                try {
                    if (mineCenterBean.OK()) {
                        pageTotal = mineCenterBean.getResult().getPageTotal();

                        if (mineCenterBean.getResult().getPageSize().equals("0")) {
                            hasMore = false;
                            loadMoreButton.setText("\u5df2\u7ecf\u5230\u5e95\u4e86");
                        } else {
                            //如果重新读取的话 就清空原来的列表
                            if (isReload) {
                                displayedCourses.clear();
                            }
                            hasMore = true;
                            if (mineCenterBean.getResult().getData() != null) {
                                //先清空之前的缓存再写入
                                AppContext.set(infoCacheKey, "");
                                AppContext.set(infoCacheKey, responseString);
                            }
                            courseList = mineCenterBean.getResult().getData();
                            dayCourseFlag = mineCenterBean.getResult().getIsDayCourse();
                        }
                        // Runs for both branches above; courseList is appended only if hasMore is
                        // true.
                        refreshCourseList();
                    } else {//请求失败
                        // A reply the bean does not accept leaves the shown list and courseList as
                        // they were and skips the re-render.
                        hasMore = true;
                        loadMoreButton.setText("\u6570\u636e\u51fa\u9519\u4e86...");
                    }
                } catch (Exception e) {
                    // Any exception while reading the reply leads to the same error state as a
                    // rejected reply.
                    e.printStackTrace();
                    hasMore = true;
                    loadMoreButton.setText("\u6570\u636e\u51fa\u9519\u4e86...");
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes each registration made in initData. They must all have happened first, since
        // unregisterReceiver throws for a receiver it does not know.
        getHostContext().unregisterReceiver(accountReceiver);
        getHostContext().getContentResolver().unregisterContentObserver(downloadObserver);
        HaveNewMssageObservable.getInstance().deleteObserver(observer);
        HaveMyCourseObservable.getInstance().deleteObserver(observer);
    }

    /**
     * Appends courseList only when it is non-empty, the user is signed in and hasMore is true. It
     * then refreshes the empty-state header, the teaching-day tip and the adapter.
     */
    private void refreshCourseList() {
        //数据为空的判断
        if (courseList != null && courseList.size() != 0 && UserManager.getInstance().isLoggedIn() && hasMore) {
            displayedCourses.addAll(courseList);
        }
        //少于一页数据的话  就不显示尾了
        if (displayedCourses.size() < 15) {
            footerView.setVisibility(View.GONE);
        }
        updateEmptyState();
        updateDayCourseTip();
        // The adapter is created on the first call, which is why initData adds header and footer
        // before that call.
        if (adapter == null) {
            adapter = new MyAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateDayCourseTip() {
        // Any non-zero flag, from the cache or the server, shows the tip icon in the header.
        if (dayCourseFlag != 0) {
            tipImage.setVisibility(View.VISIBLE);
        } else {
            tipImage.setVisibility(View.GONE);
        }
    }

    //初始化整个头部
    private void initHeader() {
        // Inflated without a parent, then added as the list's first header row so that it scrolls
        // with the courses.
        headerView = (LinearLayout) View.inflate(getActivity(), R.layout.fragment_mine_head, null);

        avatarImage = (CircleImageView) headerView.findViewById(R.id.iv_avatar);

        orderText = (TextView) headerView.findViewById(R.id.ll_order);

        vipText = (TextView) headerView.findViewById(R.id.ll_vip);

        storeText = (TextView) headerView.findViewById(R.id.ll_store);

        tvSchedule = (TextView) headerView.findViewById(R.id.tv_schedule);

        tipImage = (ImageView) headerView.findViewById(R.id.iv_tip);

        loginLayout = (LinearLayout) headerView.findViewById(R.id.ll_login);

        loginButton = (Button) headerView.findViewById(R.id.login);

        noCourseLayout = (LinearLayout) headerView.findViewById(R.id.no_course);

        headLoginLayout = (LinearLayout) headerView.findViewById(R.id.head_login);

        selectCourseButton = (Button) headerView.findViewById(R.id.select_course);

        downloadCenterLayout = (RelativeLayout) headerView.findViewById(R.id.rl_download_center);

        statusTipImage = (ImageView) headerView.findViewById(R.id.iv_status_tip);

        avatarImage.setOnClickListener(this);
        orderText.setOnClickListener(this);
        vipText.setOnClickListener(this);
        downloadCenterLayout.setOnClickListener(this);
        storeText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        selectCourseButton.setOnClickListener(this);
        tvSchedule.setOnClickListener(this);
        // Must come after loginLayout and noCourseLayout are looked up, since updateLoginState
        // sets their visibility.
        updateUserHead();

        listView.addHeaderView(headerView);
        measureHeader();
        // Only the layout here: hasMore stays set, so the first refreshCourseList shows the cache.
        headLoginLayout.setVisibility(displayedCourses.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * measure(0, 0) passes unspecified size specs, giving the header's natural height. For
     * example, a 600 px header with a 200 px headLoginLayout gives collapseDistance 400. It runs
     * before initHeader changes headLoginLayout's visibility.
     */
    private void measureHeader() {
        headerView.measure(0, 0);
        collapseDistance = headerView.getMeasuredHeight() - headLoginLayout.getMeasuredHeight();
    }

    private void updateUserHead() {
        // Syncs the login panels with the sign-in state first, then loads the stored avatar.
        updateLoginState();
        GN100Image.loadImage(UserManager.getInstance().readUser().large, avatarImage);
    }

    //没有数据时显示头部的提示内容
    private void updateEmptyState() {
        // Besides showing the tip panel, an empty list sets hasMore false. That blocks appends in
        // refreshCourseList until a successful non-empty page sets it true again.
        if (displayedCourses.size() == 0) {
            headLoginLayout.setVisibility(View.VISIBLE);
            hasMore = false;
        } else {
            headLoginLayout.setVisibility(View.GONE);
        }
    }

    private void updateLoginState() {
        // Signed out shows the login prompt and hides the no-course prompt; signed in does the
        // reverse.
        if (!UserManager.getInstance().isLoggedIn()) {
            loginLayout.setVisibility(View.VISIBLE);
            noCourseLayout.setVisibility(View.GONE);

        } else {
            loginLayout.setVisibility(View.GONE);
            noCourseLayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Renders displayedCourses directly; getItem and getItemId return fixed placeholder values, so
     * code needing a course indexes displayedCourses itself.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return displayedCourses.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            BodyViewHolder holder = null;
            // A recycled row already carries its holder in the tag; only a newly inflated row is
            // bound through BodyViewHolder.
            if (view == null) {
                view = View.inflate(getActivity(), R.layout.list_item_mine, null);
                holder = new BodyViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (BodyViewHolder) view.getTag();
            }

            GN100Image.loadCourseImage(displayedCourses.get(position).getCourseImg(), holder.img);
            holder.dsc.setText(displayedCourses.get(position).getCourseName());

            // The arithmetic treats learn time as seconds. Under 60 shows a fixed grey label,
            // under 3600 shows minutes only, and anything else shows hours plus leftover minutes.
            // For example, 3725 gives 62 minutes, shown as 1 hour 2 minutes.
            long learnTime = displayedCourses.get(position).getLongTime();

            //少于一分钟 的显示  少于1分钟
            if (learnTime / 60 == 0) {
                holder.tv_had_learn_time.setText("\u672a\u5f00\u59cb\u5b66\u4e60");
                holder.tv_had_learn_time.setTextColor(getResources().getColor(R.color.text_gray));
            } else {
                holder.tv_had_learn_time.setTextColor(getResources().getColor(R.color.text_1b76bf));
                if (learnTime / 60 / 60 == 0) {//只显示几分钟
                    holder.tv_had_learn_time.setText("\u5df2\u5b66\u65f6\u957f\uff1a" + learnTime / 60 + "\u5206\u949f");
                } else {
                    int hour = (int) learnTime / 60 / 60;
                    int minuts = (int) learnTime / 60 % 60;
                    holder.tv_had_learn_time.setText("\u5df2\u5b66\u65f6\u957f\uff1a" + hour + "\u5c0f\u65f6" + minuts + "\u5206\u949f");
                }
            }

            // Member courses always show the VIP marker. Status 1 picks a background by days left
            // (more than 3, exactly 3, 2 or 1). Zero or fewer days, or any other status, shows the
            // expired image and the description label. Non-member courses hide both.
            if (displayedCourses.get(position).getIsMember() == 1) {//是会员课程

                holder.vip_right.setVisibility(View.VISIBLE);

                if (displayedCourses.get(position).getStatus() == 1) {//是会员
                    holder.tv_vip_des.setVisibility(View.INVISIBLE);

                    if (displayedCourses.get(position).getDays() > 3) {//vip还有多久到期
                        holder.vip_right.setBackgroundResource(R.drawable.vip_have);
                    } else if (displayedCourses.get(position).getDays() == 3) {
                        holder.vip_right.setBackgroundResource(R.drawable.vip_3day);
                    } else if (displayedCourses.get(position).getDays() == 2) {
                        holder.vip_right.setBackgroundResource(R.drawable.vip_2day);
                    } else if (displayedCourses.get(position).getDays() == 1) {
                        holder.vip_right.setBackgroundResource(R.drawable.vip_1day);
                    } else {
                        holder.tv_vip_des.setVisibility(View.VISIBLE);//过期了
                        holder.vip_right.setBackgroundResource(R.drawable.vip_outdated);
                    }
                } else {//0是过期  1是正常
                    holder.tv_vip_des.setVisibility(View.VISIBLE);//过期了
                    holder.vip_right.setBackgroundResource(R.drawable.vip_outdated);
                }
            } else {//不属于会员 就啥都不显示
                holder.tv_vip_des.setVisibility(View.INVISIBLE);
                holder.vip_right.setVisibility(View.INVISIBLE);
            }

            int courseId = displayedCourses.get(position).getCourseId();

            //只要本地有这门课程的视频就认为有下载


            final boolean mIsClickable;
            // A row is greyed out and unclickable only when the device is offline and no video of
            // this course is stored. A stored video keeps the row usable offline and shows the
            // downloaded label.
            final boolean mHasDownload = DownloadVideoManager.getInstance(getActivity()).hasVideo(courseId + "");

            if (!isNetworkAvailable() && !mHasDownload) {
                //没有网络也没有下载
                holder.tv_had_download.setVisibility(View.GONE);
                TLog.debug("DOWNLOAD_STATE_INFO_NO_DONE", courseId + "");
                mIsClickable = false;
                holder.item_content_bg.setBackgroundColor(getResources().getColor(R.color.item_background));
                GN100Image.loadCourseImage(displayedCourses.get(position).getCourseImg(), holder.img);
                holder.rl_item.setBackgroundColor(getResources().getColor(R.color.item_background));
                holder.dsc.setTextColor(getResources().getColor(R.color.text_6c));
            } else {//有网络或已下载
                mIsClickable = true;
                if (mHasDownload) {
                    holder.tv_had_download.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_had_download.setVisibility(View.GONE);
                }
                holder.item_content_bg.setBackgroundColor(Color.WHITE);
                GN100Image.loadCourseImage(displayedCourses.get(position).getCourseImg(), holder.img);
                holder.rl_item.setBackgroundColor(Color.WHITE);
                holder.dsc.setTextColor(Color.BLACK);
            }

            // Captures this row's position and clickability. Rows are recycled, so a new listener
            // is set on every bind to keep the click tied to the course now shown.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (mIsClickable) {
                            //可点击时进入课程详情
                            UIHelper.showCourseDetail(getActivity(), displayedCourses.get(position).getCourseId() + "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            holder.rl_item.setOnClickListener(onClickListener);
            //笔记条数
            String noteNum = displayedCourses.get(position).getNoteNum();
            // The note label is hidden when the count is empty or not positive. Otherwise it shows
            // the count, and counts above 99 show a fixed 99+ label instead, so 150 shows 99+.
            if (!StringUtil.isEmpty(noteNum)) {
                if (Integer.parseInt(noteNum) <= 0) {
                    holder.tv_had_note.setVisibility(View.GONE);
                } else {
                    holder.tv_had_note.setVisibility(View.VISIBLE);
                    String notes = "\u7b14\u8bb0"+noteNum;
                    holder.tv_had_note.setText(Integer.parseInt(noteNum) > 99 ? "\u7b14\u8bb099+" : notes);
                }
            } else {
                holder.tv_had_note.setVisibility(View.GONE);
            }

            return view;
        }
    }

    /**
     * onDown returns true so the detector keeps receiving the rest of the gesture and can
     * recognise a double tap.
     */
    private class simpleGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            //双击刷新
            if (displayedCourses.size() > 3) {
                listView.smoothScrollToPosition(0);
                reloadData();
            }
            return true;
        }
    }

    static class BodyViewHolder {
        //课程图片
        @Bind(R.id.img)
        ImageView img;
        @Bind(R.id.vip_right)
        ImageView vip_right;
        //课程简介
        @Bind(R.id.dsc)
        TextView dsc;
        //item背景
        @Bind(R.id.rl_item)
        RelativeLayout rl_item;
        //VIP权限
        @Bind(R.id.tv_vip_des)
        TextView tv_vip_des;
        //已学时长
        @Bind(R.id.tv_had_learn_time)
        TextView tv_had_learn_time;
        //已下载课程标志
        @Bind(R.id.tv_had_download)
        TextView tv_had_download;
        //已做笔记条目
        @Bind(R.id.tv_had_note)
        TextView tv_had_note;

        @Bind(R.id.list_item_content_bg)
        LinearLayout item_content_bg;

        /**
         * Binds the fields through the generated holder binder, where the first six lookups are
         * optional and the last three required.
         */
        public BodyViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    private class MyObserver implements Observer {

        @Override
        public void update(Observable observable, Object o) {
            GetNewMessageNumManger.getInstance(getActivity()).showNewMessageNum(msg_num_bg, tv_msg_num);
        }
    }
}
