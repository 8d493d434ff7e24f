/*
 * Shows one membership's courses, paged from the server, under a header that describes the
 * membership and opens a bottom dialog for buying it. Every request goes through loadData, which
 * sends the shared page, pageSize and memberId fields. Its response goes to the single
 * responseHandler, which replaces or appends to the list depending on isRefreshing, then updates
 * the header and creates or notifies the adapter. Pull-to-refresh, a new intent and any observer
 * notification restart from page 1, while the adapter's load-more callback moves to the next page.
 * The membership days from the last response label the dialog's buttons and decide what the
 * purchase screen is opened with.
 */
package com.teldeto.tianyi.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.UserManager;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.api.remote.GN100Image;
import com.teldeto.tianyi.base.BaseFragmentActivity;
import com.teldeto.tianyi.bean.VipCourseListBean;
import com.teldeto.tianyi.observable.HaveNewMssageObservable;
import com.teldeto.tianyi.observable.PaySuccessObservable;
import com.teldeto.tianyi.util.StringUtil;
import com.teldeto.tianyi.util.TLog;
import com.teldeto.tianyi.util.UIHelper;
import com.teldeto.tianyi.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.Header;

public class VipCourseListActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener
        , BaseQuickAdapter.RequestLoadMoreListener {


    @Bind(R.id.go_back)
    RelativeLayout go_back;
    @Bind(R.id.rv)
    RecyclerView recyclerView;
    @Bind(R.id.srl)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.tv_center)
    TextView tv_center;
    @Bind(R.id.empty_layout)
    EmptyLayout empty;

    private final String tag = VipCourseListActivity.class.getCanonicalName();
    private RelativeLayout headerView;
    private TextView vipNameView;
    private TextView descriptionView;
    private TextView dateView;
    private TextView vipBgView;
    private VipSelectionDialog selectionDialog;
    /**
     * Backing list given to the adapter when it is built. The handler clears and fills this same
     * instance in place, so the adapter sees new rows after a notify without receiving a new list.
     */
    private List<VipCourseListBean.ResultBean.DataBean> courses = new ArrayList<>();
    private QuickAdapter adapter;
    private int memberId = 0;
    /**
     * Decides whether a response replaces the list or appends to it. It starts as true so the
     * first load replaces, and onRefresh or onLoadMoreRequested sets it before each request.
     */
    private boolean isRefreshing = true;
    /**
     * One-based page sent with the next request; a successful response overwrites it with the page
     * number the server reports.
     */
    private int page = 1;
    private int pageSize = 20;
    private List<VipCourseListBean.ResultBean.DataBean> pageData;
    /**
     * Assigned from every successful response. The header, whose button opens the dialog that
     * reads this list, is added to the RecyclerView only from updateHeader, which runs after this
     * assignment.
     */
    private List<VipCourseListBean.ResultBean.MemberInfoBean.DaysBean> memberDays;
    private MyObserver observer;
    private int objectType;
    private int selectedMemberDay;
    /**
     * One handler serves every request, so what it does with a response depends on the
     * isRefreshing and page values at the moment the response arrives.
     */
    private final TextHttpResponseHandler responseHandler
            = new TextHttpResponseHandler("UTF-8") {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            TLog.log(tag, responseString + " = responseString");
            swipeRefreshLayout.setRefreshing(false);
            // A failed load-more is reported to the adapter so its footer leaves the loading
            // state; a failed refresh has no adapter state to undo.
            if (!isRefreshing) {
                if (adapter != null) {
                    adapter.loadMoreFail();
                }
            }
            // The error view hides the whole list even after a failed load-more. Tapping it
            // retries with the current page and mode, and since page was already advanced for a
            // load-more, the retry asks for that same page.
            showNetworkError();
            empty.setOnLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    loadData();
                }
            });
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            TLog.log(tag, responseString + " = onSuccess");
            swipeRefreshLayout.setRefreshing(false);
            try {
                // Any exception thrown while parsing or reading the result, including from a
                // missing part of it, ends in the catch below and shows the data-error text.
                VipCourseListBean bean = StringUtil.parseJson(responseString, VipCourseListBean.class);
                if (bean.OK()) {
                    int totalPage = bean.getResult().getTotalPage();
                    int page = bean.getResult().getPage();
                    // The server's page number replaces the local one. For example, a load-more
                    // that asked for page 3 is answered with page 3, and later requests go on from
                    // there.
                    VipCourseListActivity.this.page = page;
                    pageData = bean.getResult().getData();
                    // A response that is OK but has no data leaves the list, header and adapter as
                    // they were; only the spinner has been stopped.
                    if (pageData != null) {
                        if (isRefreshing) {
                            courses.clear();
                            courses.addAll(pageData);
                        } else {
                            courses.addAll(pageData);
                        }
                        // Membership type and purchasable day options are refreshed from every
                        // page, not only the first, so the dialog always uses the latest values.
                        objectType = bean.getResult().getMemberInfo().getObjectType();
                        memberDays = bean.getResult().getMemberInfo().getDays();
                        updateHeader(bean);
                        // updateHeader has made the adapter: every page, the first and a
                        // refreshed one too, ends the list at its last page or lets it page on.
                        adapter.loadMoreComplete();
                        // With totalPage 3, pages 1 and 2 leave load-more open, and page 3 calls
                        // loadMoreEnd so no further page is requested.
                        if (page == totalPage) {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    // The server did not report success, so the no-data text is shown in place of
                    // the list.
                    empty.setNoDataContent("暂无会员课程");
                    empty.setErrorType(EmptyLayout.NO_DATA);
                }
            } catch (Exception e) {
                empty.setNoDataContent("数据异常");
                empty.setErrorType(EmptyLayout.NO_DATA);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.acticity_vip_course_list;
    }

    @Override
    public void initViews() {
        // The loading state hides the refresh layout; only showContent, reached after a successful
        // response with data, shows it again.
        showLoading();
        // Clicks on the back area reach onClick below, which finishes the activity.
        go_back.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.main_1e82d2);
        // The header is built here but is attached to the list only when initAdapter first creates
        // the adapter.
        initHeaderView();
    }

    @Override
    public void initData() {
        Intent intent = getIntent();

        // A missing extra gives memberId 0, which is still sent unchanged with the request.
        memberId = intent.getIntExtra("memberId", 0);
        tv_center.setText(intent.getStringExtra("memberName"));
        observer = new MyObserver();
        // The same observer instance is registered on both singletons and removed from both in
        // onDestroy, so neither keeps a reference to a destroyed activity.
        HaveNewMssageObservable.getInstance().addObserver(observer);
        PaySuccessObservable.getInstance().addObserver(observer);
        // Only the layout manager is set here; the adapter is attached after the first successful
        // response.
        initRecyclerView();
        loadData();
        TLog.log(tag, "initData");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HaveNewMssageObservable.getInstance().deleteObserver(observer);
        PaySuccessObservable.getInstance().deleteObserver(observer);
    }

    /**
     * setIntent makes later getIntent calls return the new extras. The list is then reloaded for
     * the new member from its first page.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        memberId = intent.getIntExtra("memberId", 0);
        tv_center.setText(intent.getStringExtra("memberName"));
        onRefresh();
    }

    @Override
    public void onRefresh() {
        if (adapter != null) {
            // Restores the load-more threshold on an adapter that already exists; before the first
            // success there is no adapter and nothing to reset.
            adapter.setAutoLoadMoreSize(pageSize);
        }
        isRefreshing = true;
        // Mode and page are reset before the request because the shared handler reads them when
        // the response arrives.
        page = 1;
        loadData();

        TLog.log(tag, "onRefresh");
    }

    @Override
    public void onLoadMoreRequested() {
        isRefreshing = false;
        // Advanced before the request, so the handler's retry and the server's reply both refer to
        // the new page.
        page++;
        loadData();
        TLog.log(tag, "onLoadMoreRequested");
    }

    private void initHeaderView() {
        // Inflated without a parent; its layout is applied when the adapter adds it as the list
        // header.
        headerView = (RelativeLayout) View.inflate(VipCourseListActivity.this, R.layout.vip_list_header_view, null);
        vipNameView = (TextView) headerView.findViewById(R.id.vip_name);
        descriptionView = (TextView) headerView.findViewById(R.id.des);
        dateView = (TextView) headerView.findViewById(R.id.date);
        vipBgView = (TextView) headerView.findViewById(R.id.vip_bg);
        vipBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectionDialog();
            }
        });
    }

    private void showSelectionDialog() {
        // A new dialog is built on each tap, so its button labels reflect memberDays as it stands
        // at that moment.
        selectionDialog = new VipSelectionDialog(this);
        selectionDialog.setCancelable(true);
        selectionDialog.setCanceledOnTouchOutside(true);
        selectionDialog.setOwnerActivity(this);
        selectionDialog.show();
    }

    private void initRecyclerView() {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void initAdapter() {
        // The first call creates the adapter over courses, hooks up load-more and adds the header.
        // Later calls only notify, because courses has already been changed in place.
        if (adapter == null) {
            adapter = new QuickAdapter();
            adapter.setOnLoadMoreListener(this);
            adapter.setAutoLoadMoreSize(pageSize);
            adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
            // The alpha load animation plays only the first time each item appears, not again when
            // it is scrolled back into view.
            adapter.isFirstOnly(true);
            recyclerView.setAdapter(adapter);
            adapter.addHeaderView(headerView);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadData() {
        // Sends the current page, page size, member and logged-in user id. The shared handler
        // receives the result.
        GN100Api.getVipCourseList(page, pageSize, memberId, UserManager.getInstance().getUid(), responseHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void updateHeader(VipCourseListBean bean) {
        vipNameView.setText(bean.getResult().getMemberInfo().getMemberName());
        descriptionView.setText(bean.getResult().getMemberInfo().getDescript());
        // A non-empty end time other than "0" is treated as an active membership. The header then
        // shows the expiry date and remaining days and labels the button for renewal; otherwise it
        // hides the date and labels the button for opening a membership.
        if (!TextUtils.isEmpty(bean.getResult().getMemberInfo().getEndTime()) && !bean.getResult().getMemberInfo().getEndTime().equals("0")) {
            // The font tag greys only the remaining-days label, and Html.fromHtml turns that
            // markup into styled text.
            String dateText = "有效期至：" + bean.getResult().getMemberInfo().getEndTime() + "<font color='#999999'>  剩余天数：</font>" + bean.getResult().getMemberInfo().getRemainder();
            dateView.setVisibility(View.VISIBLE);
            dateView.setText(Html.fromHtml(dateText));
            // INVISIBLE keeps the button's space in the layout, whereas GONE, used for the date in
            // the other branch, removes it.
            vipBgView.setVisibility(View.INVISIBLE);
            vipBgView.setFocusable(true);
            vipBgView.setText("会员续费");
        } else {
            dateView.setVisibility(View.GONE);
            vipBgView.setVisibility(View.VISIBLE);
            vipBgView.setFocusable(false);
            vipBgView.setText("开通会员");
        }
        // Each successful page reveals the list and then either creates the adapter or notifies it
        // of the changed rows.
        showContent();
        initAdapter();
    }

    /**
     * 正在加载
     */
    private void showLoading() {
        empty.setErrorType(EmptyLayout.LOADING);
        // Both the loading and network-error states hide the refresh layout; only showContent
        // shows it again.
        hideList();
    }

    /**
     * 网络错误
     */
    private void showNetworkError() {
        empty.setErrorType(EmptyLayout.NETWORK_ERROR);
        hideList();
    }

    /**
     * 显示内容
     */
    private void showContent() {
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        empty.dismiss();
    }

    /**
     * 隐藏内容
     */
    private void hideList() {
        swipeRefreshLayout.setVisibility(View.GONE);
    }

    /**
     * Bottom dialog offering up to four membership durations. Choosing one opens the purchase
     * screen and closes the dialog.
     */
    private class VipSelectionDialog extends Dialog implements View.OnClickListener {
        private Button firstButton;
        private Button secondButton;
        private Button thirdButton;
        private Button fourthButton;

        public VipSelectionDialog(Context context) {
            // The private constructor inflates the layout and finds the buttons, so bindDayButtons
            // can run only after it returns.
            this(context, R.style.picture_selection_dialog);
            bindDayButtons();
        }

        /**
         * Fills buttons from memberDays in order. Sizes 1 to 3 hide the unused buttons. Four or
         * more entries show the first four; none leaves every button hidden.
         */
        private void bindDayButtons() {
            if (memberDays.size() == 1) {
                firstButton.setText(memberDays.get(0).getDay());
                firstButton.setVisibility(View.VISIBLE);
                secondButton.setVisibility(View.GONE);
                thirdButton.setVisibility(View.GONE);
                fourthButton.setVisibility(View.GONE);
            } else if (memberDays.size() == 2) {
                firstButton.setText(memberDays.get(0).getDay());
                secondButton.setText(memberDays.get(1).getDay());
                firstButton.setVisibility(View.VISIBLE);
                secondButton.setVisibility(View.VISIBLE);
                thirdButton.setVisibility(View.GONE);
                fourthButton.setVisibility(View.GONE);
            } else if (memberDays.size() == 3) {
                firstButton.setText(memberDays.get(0).getDay());
                secondButton.setText(memberDays.get(1).getDay());
                thirdButton.setText(memberDays.get(2).getDay());
                firstButton.setVisibility(View.VISIBLE);
                secondButton.setVisibility(View.VISIBLE);
                thirdButton.setVisibility(View.VISIBLE);
                fourthButton.setVisibility(View.GONE);
            } else if (memberDays.size() >= 4) {
                firstButton.setText(memberDays.get(0).getDay());
                secondButton.setText(memberDays.get(1).getDay());
                thirdButton.setText(memberDays.get(2).getDay());
                fourthButton.setText(memberDays.get(3).getDay());
                firstButton.setVisibility(View.VISIBLE);
                secondButton.setVisibility(View.VISIBLE);
                thirdButton.setVisibility(View.VISIBLE);
                fourthButton.setVisibility(View.VISIBLE);
            }
        }

        private VipSelectionDialog(Context context, int themeResId) {
            super(context, themeResId);
            View view = getLayoutInflater().inflate(
                    R.layout.dialog_vip_quick_option, null);
            firstButton = (Button) view.findViewById(R.id.tv_vip_1);
            secondButton = (Button) view.findViewById(R.id.tv_vip_2);
            thirdButton = (Button) view.findViewById(R.id.tv_vip_3);
            fourthButton = (Button) view.findViewById(R.id.tv_vip_4);

            firstButton.setOnClickListener(this);
            secondButton.setOnClickListener(this);
            thirdButton.setOnClickListener(this);
            fourthButton.setOnClickListener(this);

            // 设置window属性
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.setContentView(view);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Window window = getWindow();
            // Anchors the dialog to the bottom of the screen and widens it to the display's full
            // width.
            window.setGravity(Gravity.BOTTOM);
            Display display = getWindow().getWindowManager()
                    .getDefaultDisplay();
            WindowManager.LayoutParams params = this.getWindow()
                    .getAttributes();
            params.width = display.getWidth();
            getWindow().setAttributes(params);
        }

        @Override
        public void onClick(View v) {
            // Only the four buttons use this listener. Each maps to the same memberDays index that
            // bindDayButtons used for its label.
            switch (v.getId()) {
                case R.id.tv_vip_1:
                    selectedMemberDay = memberDays.get(0).getMemberDay();
                    break;
                case R.id.tv_vip_2:
                    selectedMemberDay = memberDays.get(1).getMemberDay();
                    break;
                case R.id.tv_vip_3:
                    selectedMemberDay = memberDays.get(2).getMemberDay();
                    break;
                case R.id.tv_vip_4:
                    selectedMemberDay = memberDays.get(3).getMemberDay();
                    break;
                default:
                    break;
            }
            // The member id is passed as a string, together with the chosen duration and the
            // membership type from the last response.
            UIHelper.showVipPurchase(VipCourseListActivity.this, memberId + "", selectedMemberDay, objectType);
            dismiss();
        }
    }

    public class QuickAdapter extends BaseQuickAdapter<VipCourseListBean.ResultBean.DataBean, BaseViewHolder> {
        public QuickAdapter() {
            // Built over the activity's courses list, so in-place changes to that list plus a
            // notify update the rows.
            super(R.layout.list_item_vip_course, courses);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, final VipCourseListBean.ResultBean.DataBean item) {
            int isMember = item.getIsMember();
            TextView priceView = (TextView) baseViewHolder.getConvertView().findViewById(R.id.tv_vip_price);
            TextView descView = (TextView) baseViewHolder.getConvertView().findViewById(R.id.tv_dec);
            TextView titleView = (TextView) baseViewHolder.getConvertView().findViewById(R.id.tv_main_title);
            TextView peopleNumView = (TextView) baseViewHolder.getConvertView().findViewById(R.id.tv_people_num);

            // Members see the price struck through in grey with the description shown. Everyone
            // else sees a plain orange price. Setting flags to 0 clears a strikethrough left on a
            // recycled row.
            if (isMember == 1) {
                priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                descView.setVisibility(View.VISIBLE);
                priceView.setTextColor(VipCourseListActivity.this.getResources().getColor(R.color.text_gray));
            } else {
                priceView.getPaint().setFlags(0);
                descView.setVisibility(View.GONE);
                priceView.setTextColor(VipCourseListActivity.this.getResources().getColor(R.color.text_ff711b));
            }
            priceView.setText("¥" + item.getPrice());
            titleView.setText(item.getCourseName());
            peopleNumView.setText(item.getUserTotal() + " 人学习");
            GN100Image.loadImage(item.getThumbMed(), (ImageView) baseViewHolder.getConvertView().findViewById(R.id.course_img));

            // Tapping the row opens the detail screen for that course, passing its id as a string.
            baseViewHolder.getConvertView().findViewById(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.showCourseDetail(VipCourseListActivity.this, item.getCourseId() + "");
                }
            });
        }
    }

    /**
     * Any notification from the message observable triggers a full refresh from page 1. So does a
     * payment (e.g. of this membership).
     */
    private class MyObserver implements Observer {
        @Override
        public void update(Observable o, Object arg) {
            onRefresh();
        }
    }
}
