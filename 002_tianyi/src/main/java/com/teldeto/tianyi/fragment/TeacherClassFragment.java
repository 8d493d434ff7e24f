/*
 * Shows a teacher's profile header and a paged list of that teacher's courses inside
 * TeacherInfoActivity, fetched through GN100Api.getTeacherCourses. A first load or a retry goes
 * through refreshHandler, which clears the list, fills the activity's top bar, rebuilds the header
 * view and adds a title row plus the page-1 courses. Scrolling to the end calls
 * onLoadMoreRequested, which sends the next page through moreHandler to append course rows. Both
 * handlers share classInfoResult, items, adapter and pageIndex, and report problems on the
 * activity's emptyLayout or the adapter's load-more footer. setParams must run before initData,
 * and initRecyclerView must have built items and adapter before any response arrives.
 */
package com.teldeto.tianyi.fragment;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.base.CommonFragment;
import com.teldeto.tianyi.bean.TeacherClassInfoResult;
import com.teldeto.tianyi.ui.TeacherInfoActivity;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.ToastUtil;
import com.teldeto.tianyi.util.UIHelper;
import com.teldeto.tianyi.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Acts as the adapter's load-more listener, so the adapter calls onLoadMoreRequested when the list
 * scrolls near its end.
 */
public class TeacherClassFragment extends CommonFragment implements BaseQuickAdapter.RequestLoadMoreListener {


    private Context context;
    private EmptyLayout emptyLayout;
    private TeacherInfoActivity activity;

    /**
     * Teacher whose courses every request asks for; read by initData, the retry click and
     * onLoadMoreRequested.
     */
    private int teacherId;

    private String keyword;

    private RecyclerView recyclerView;
    /**
     * Last page loaded: a refresh response resets it to 1 and appendCourses raises it by one, so a
     * load-more asks for pageIndex + 1 (page 2 after a refresh, then 3 on the next).
     */
    private int pageIndex = 1;
    /**
     * Passed only to setAutoLoadMoreSize; the request itself carries just the page index and the
     * teacher id.
     */
    private int pageSize = 20;
    private boolean loadingMore = false;

    private TeacherRecyclerAdapter adapter;

    /**
     * Latest parsed response from either handler; bindHeader reads the plan list from here rather
     * than from its parameter, so it must be assigned before bindTeacherInfo runs.
     */
    private TeacherClassInfoResult classInfoResult;
    /**
     * Backing list of the adapter: after a successful refresh with courses, index 0 is the title
     * row, followed by one type-1 row per course.
     */
    private List<MyMultiItemEntity> items;
    private View headView;


    /**
     * Must be called before initData, whose first request uses teacherId.
     */
    public void setParams(int teacherId, String keyword) {
        this.teacherId = teacherId;
        this.keyword = keyword;
    }

    /**
     * Handles page 2 and later; failures only mark the adapter's load-more as failed, leaving the
     * rows already shown untouched.
     */
    private TextHttpResponseHandler moreHandler = new TextHttpResponseHandler("UTF-8") {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Log.d("dev", "网络访问失败!!!:" + statusCode);
            // Status -1 and 0 pick their own message strings; any other status gets the generic
            // loading_failed text.
            switch (statusCode) {
                case -1:
                    ToastUtil.showErrorToast(context.getString(R.string.tip_request_server_timeout));
                    adapter.loadMoreFail();
                    break;
                case 0:
                    ToastUtil.showErrorToast(context.getString(R.string.tip_connect_time_exception));
                    adapter.loadMoreFail();
                    break;
                default:
                    ToastUtil.showErrorToast(context.getString(R.string.loading_failed));
                    adapter.loadMoreFail();
                    break;
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            Log.d("dev", "请求加载更多老师详情:" + responseString);
            try {
                // A parse failure or a null field reached in the branches below lands in the
                // catch, which reports a parse error and fails the load-more.
                classInfoResult = new Gson().fromJson(responseString, TeacherClassInfoResult.class);
                if (classInfoResult.OK()) {
                    if (isAdded()) {
                        appendCourses(classInfoResult);
                    }
                } else if (classInfoResult.code == 3002) {
                    adapter.loadMoreEnd();
                    ToastUtil.showNoticeToast("没有更多数据");
                } else {
                    ToastUtil.showErrorToast(classInfoResult.errMsg);
                    adapter.loadMoreFail();
                }
            } catch (Exception e) {
                ToastUtil.showErrorToast(context.getResources().getString(R.string.parser_error));
                adapter.loadMoreFail();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            DialogUtil.dismissDialog();
        }
    };

    /**
     * Appends one page of course rows after the existing ones, without a new title row.
     */
    private void appendCourses(TeacherClassInfoResult result) {
        if (result.getResult().getCourse() != null) {
            // Raised whenever a course object is present, even when its list turns out to be
            // empty.
            pageIndex++;
            List<TeacherClassInfoResult.ResultBean.CourseBean.ListBean> list =
                    result.getResult().getCourse().getList();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    items.add(new MyMultiItemEntity(list.get(i), 1));
                    adapter.notifyDataSetChanged();
                    adapter.loadMoreComplete();
                }
            }
        } else {
            // A response without a course object is treated like code 3002, so the footer ends.
            ToastUtil.showNoticeToast("没有更多数据");
            adapter.loadMoreEnd();
        }
    }

    /**
     * 更新数据
     */
    private TextHttpResponseHandler refreshHandler = new TextHttpResponseHandler("UTF-8") {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Log.d("dev", "网络访问失败!!!:" + statusCode);
            // Refresh failures show on the shared emptyLayout instead of the adapter: status -1
            // sets error type 7, while 0 and all others set NETWORK_ERROR.
            switch (statusCode) {
                case -1:
                    ToastUtil.showErrorToast(context.getString(R.string.tip_request_server_timeout));
                    emptyLayout.setErrorType(7);
                    break;
                case 0:
                    ToastUtil.showErrorToast(context.getString(R.string.tip_connect_time_exception));
                    emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                    break;
                default:
                    ToastUtil.showErrorToast(context.getString(R.string.loading_failed));
                    emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                    break;
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            try {
                // The list is emptied and paging reset before parsing, so a failed or unsuccessful
                // response still leaves an empty list behind the error view.
                items.clear();
                adapter.notifyDataSetChanged();
                pageIndex = 1;
                loadingMore = false;
                adapter.setAutoLoadMoreSize(pageSize);//设置加载每页的数量
                classInfoResult = new Gson().fromJson(responseString, TeacherClassInfoResult.class);
                if (classInfoResult.OK()) {//成功
                    emptyLayout.setVisibility(View.GONE);
                    // The activity's app bar is revealed only on a successful response.
                    activity.appBarLayout.setVisibility(View.VISIBLE);//显示老师信息
                    // Binding touches activity views and inflates the header with context, so it
                    // is skipped once the fragment is no longer added.
                    if (isAdded()) {
                        Log.d("dev", "老师详情页数据:" + responseString);
                        bindTeacherInfo(classInfoResult);
                    }
                } else if (classInfoResult.code == 3002) {
                    ToastUtil.showNoticeToast("没有更多数据");
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    ToastUtil.showErrorToast(classInfoResult.errMsg);
                    emptyLayout.setErrorType(7);
                }
            } catch (Exception e) {
                ToastUtil.showErrorToast(context.getResources().getString(R.string.parser_error));
                emptyLayout.setErrorType(7);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            DialogUtil.dismissDialog();
        }
    };

    /**
     * 绑定数据
     *
     * @param result
     */
    private void bindTeacherInfo(TeacherClassInfoResult result) {
        //添加老师信息
        TeacherClassInfoResult.ResultBean.TeacherInfoBean info = result.getResult().getInfo();
        // The numeric counts become strings by concatenation with an empty string.
        activity.setTeacherInfo(info.getThumbMed(), info.getUserTotal() + "",
                info.getCourseCount() + "", info.getCourseTotalTime());//设置头部
        // Any non-zero isFav marks the teacher as liked.
        activity.setLiked(info.getIsFav() != 0);
        activity.setTitleText(info.getName());

        //添加老师信息
        bindHeader(info);

        //添加所有课程
        addAllCourses(result);
        //刷新数据
        adapter.notifyDataSetChanged();
    }

    /**
     * 添加所有课程
     *
     * @param result
     */
    private void addAllCourses(TeacherClassInfoResult result) {
        // A missing course object or an empty list adds nothing, not even the title row, so the
        // list shows only the header view.
        if (result.getResult().getCourse() != null) {
            List<TeacherClassInfoResult.ResultBean.CourseBean.ListBean> list =
                    result.getResult().getCourse().getList();
            if (list != null && list.size() > 0) {
                // The title row (type 0) comes before the courses and takes index 0, the position
                // the main list's click handler ignores.
                items.add(new MyMultiItemEntity("全部课程", 0));//先添加标题
                for (int i = 0; i < list.size(); i++) {
                    //再添加其他内容
                    items.add(new MyMultiItemEntity(list.get(i), 1));
                }
            }
        }
    }

    /**
     * 添加老师的信息
     *
     * @param bean 老师信息
     */
    private void bindHeader(TeacherClassInfoResult.ResultBean.TeacherInfoBean bean) {
        // Passes the score to the activity's evaluation fragment as part of header binding.
        activity.evaluateFragment.setScore(bean.getScore());//添加评价数据
        // Each refresh inflates a new header, so the old one is removed first; without this,
        // headers would stack on every retry.
        adapter.removeAllHeaderView();//移除头部
        //添加头部信息
        headView = View.inflate(context, R.layout.layout_teacher_info_head, null);
        TextView ageView = (TextView) headView.findViewById(R.id.iv_teacher_age);
        TextView classView = (TextView) headView.findViewById(R.id.tv_teacher_class);
        TextView schoolView = (TextView) headView.findViewById(R.id.tv_school);
        TextView titleView = (TextView) headView.findViewById(R.id.tv_title);
        TextView addressView = (TextView) headView.findViewById(R.id.tv_address);
        final TextView moreView = (TextView) headView.findViewById(R.id.tv_teacher_more);
        TextView levelView = (TextView) headView.findViewById(R.id.tv_teacher_level);
        TextView introView = (TextView) headView.findViewById(R.id.tv_teacher_intro);
        final LinearLayout moreLayout = (LinearLayout) headView.findViewById(R.id.ll_more);
        LinearLayout testLayout = (LinearLayout) headView.findViewById(R.id.ll_test_layout);
        TextView moreUpView = (TextView) headView.findViewById(R.id.tv_teacher_more_up);
        RecyclerView recyclerView = (RecyclerView) headView.findViewById(R.id.recycler_view);

        // Each field shows "label: value" when present, or otherwise a hint whose text after the
        // colon is drawn gray; years also gets a unit suffix.
        setTextOrHint(addressView, bean.getAddress(), "地区: 这个老师没有说", "地区: " + bean.getAddress());
        setTextOrHint(titleView, bean.getTitle(), "头衔: 等老师再攒攒看", "头衔: " + bean.getTitle());
        setTextOrHint(schoolView, bean.getCollege(), "毕业院校: 老师还在修炼中", "毕业院校: " + bean.getCollege());
        setTextOrHint(ageView, bean.getYears(), "教龄: 老师还能再教500年", "教龄: " + bean.getYears() + "年");
        setTextOrHint(classView, bean.getSubject(), "科目: 这个老师没有说", "科目: " + bean.getSubject());
        setTextOrHint(levelView, bean.getTaughtGrade(), "教学阶段: 这个老师没有说", "教学阶段: " + bean.getTaughtGrade());
        setTextOrHint(introView, bean.getDesc(), "简介: 不知道为什么老师没有写", "简介: " + bean.getDesc());


        // The "more" link hides itself and opens the detail section; after that first click it is
        // hidden, so the section is closed through moreUpView, which also brings the link back.
        moreView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                moreLayout.setVisibility(moreLayout.getVisibility() == View.GONE ?
                        View.VISIBLE : View.GONE);
            }
        });

        moreUpView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                moreView.setVisibility(View.VISIBLE);
                moreLayout.setVisibility(View.GONE);
            }
        });

        //设置试听课程
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        // The trial lessons scroll sideways in their own nested RecyclerView inside the header.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        // A null or empty plan list hides the whole trial section and leaves the nested list
        // without an adapter.
        if (classInfoResult.getResult().getPlan() == null ||
                classInfoResult.getResult().getPlan().size() <= 0) {//没有试听课程
            testLayout.setVisibility(View.GONE);
        } else {
            testLayout.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new TeacherTestLookAdapter(R.layout.imte_teacher_info_test_look,
                    classInfoResult.getResult().getPlan()));
        }

        // Captured for the click listener, whose positions index this list directly, the same list
        // the trial adapter shows; with no plans no adapter is attached, so no item can be
        // clicked.
        final List<TeacherClassInfoResult.ResultBean.PlanBean> plans = classInfoResult.getResult().getPlan();
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Log.d("dev", "试听position:" + position);
                TeacherClassInfoResult.ResultBean.PlanBean bean = plans.get(position);
                // The plan id is passed as a string along with the section name.
                UIHelper.showTrialPlan(context, bean.getPlanId() + "", bean.getSectionName());
            }
        });


        // Added only after every view inside it is filled and wired.
        adapter.addHeaderView(headView);
    }

    /**
     * 设置哪个view有文本或者提示
     *
     * @param view   textView
     * @param value  字段值
     * @param hint   提示信息
     * @param filled 有值代替文本
     */
    private void setTextOrHint(TextView view, String value, String hint, String filled) {
        // TextUtils.isEmpty treats null and an empty string alike, so both show the hint.
        if (TextUtils.isEmpty(value)) {//没有，显示提示
            SpannableStringBuilder builder = new SpannableStringBuilder(hint);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.GRAY);
            // Gray starts just after the last colon. For the address hint, a two-character label
            // puts the colon at index 2, so indices 3 to the end (the space and the message) turn
            // gray while the label keeps its color. A hint without a colon gives -1 + 1 = 0 and is
            // gray throughout.
            builder.setSpan(colorSpan, hint.lastIndexOf(":") + 1,
                    hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            view.setText(builder);
        } else {
            view.setText(filled);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_teacher_class;
    }

    @Override
    public void initData() {
        super.initData();
        // context, activity and emptyLayout are cached here and used by both handlers and the
        // click listeners.
        context = getContext();
        // The cast throws ClassCastException unless the host is TeacherInfoActivity, whose
        // appBarLayout, emptyLayout, evaluateFragment and setters this class uses.
        activity = (TeacherInfoActivity) getActivity();
        emptyLayout = activity.emptyLayout;
        // Stays in the loading state until refreshHandler replaces it with an error or hides it.
        emptyLayout.setErrorType(EmptyLayout.LOADING);
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emptyLayout.setErrorType(EmptyLayout.LOADING);
                // A retry always reloads page 1 with the stored teacherId, through refreshHandler.
                loadingMore = false;
                loadPage(1, teacherId);
            }
        });
        loadPage(1, teacherId);//加载显示页面
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        initRecyclerView();

    }

    /**
     * Creates items and adapter, which both handlers and loadPage depend on before the first
     * response.
     */
    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);

        items = new ArrayList<>();
        adapter = new TeacherRecyclerAdapter(items);
        adapter.openLoadAnimation();
        adapter.setAutoLoadMoreSize(pageSize);//设置加载每页的数量
        adapter.setOnLoadMoreListener(this);//设置加载更多监听
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Position 0 is skipped; other positions index items directly and cast the
                // entity's data to a course, which holds only for type-1 rows.
                if (position != 0) {//不是第0项
                    Log.d("dev", "position:" + position);
                    TeacherClassInfoResult.ResultBean.CourseBean.ListBean bean = (TeacherClassInfoResult.ResultBean.CourseBean.ListBean) (items.get(position)).data;
                    UIHelper.showCourseDetail(context, bean.getCourseId() + "");
                }
            }
        });
    }


    /**
     * The handler is chosen by loadingMore. Only onLoadMoreRequested sets it, and a retry from the
     * empty layout or a refresh response clears it.
     */
    public void loadPage(int pageIndex, int teacherId) {
        if (loadingMore) {
            GN100Api.getTeacherCourses(pageIndex, teacherId, moreHandler);
        } else {
            GN100Api.getTeacherCourses(pageIndex, teacherId, refreshHandler);
        }
    }


    @Override
    public void onLoadMoreRequested() {
        Log.d("dev", "老师课程详情加载更多");
        loadingMore = true;
        // Asks for the page after the last loaded one; loadingMore is set just before, so loadPage
        // routes the response to moreHandler.
        loadPage(pageIndex + 1, teacherId);
    }

    /**
     * 数据实体
     */
    public class MyMultiItemEntity implements MultiItemEntity {

        /**
         * Holds the title string for type 0 and a course ListBean for type 1.
         */
        public Object data;
        public int itemType;

        public MyMultiItemEntity(Object data, int itemType) {
            this.data = data;
            this.itemType = itemType;
        }

        @Override
        public int getItemType() {
            return itemType;
        }
    }

    /**
     * teacherClassFragment 适配器
     */
    public class TeacherRecyclerAdapter extends BaseMultiItemQuickAdapter<MyMultiItemEntity, BaseViewHolder> {

        public TeacherRecyclerAdapter(List<MyMultiItemEntity> data) {
            super(data);
            // These type numbers must match those given to MyMultiItemEntity: 0 for the title, 1
            // for a course.
            addItemType(0, R.layout.item_teacher_info_01);//标题
            addItemType(1, R.layout.item_teacher_info_class);//课程
        }

        @Override
        protected void convert(BaseViewHolder helper, MyMultiItemEntity item) {
            switch (helper.getItemViewType()) {
                case 0://标题
                    // The title row ignores its data and always shows the same fixed text.
                    helper.setText(R.id.tv_title, "全部课程");
                    break;
                case 1://课程
                    TeacherClassInfoResult.ResultBean.CourseBean.ListBean course =
                            (TeacherClassInfoResult.ResultBean.CourseBean.ListBean) item.data;
                    Glide.with(TeacherClassFragment.this.getContext()).load(course.getThumbMed())
                            .placeholder(R.drawable.default_special_icon)
                            .into(((ImageView) helper.getView(R.id.iv_img_icon)));
                    helper.setText(R.id.tv_title, course.getTitle());
                    helper.setText(R.id.tv_student_number, course.getUserTotal() + "人学过");

                    // A price of zero or below hides the currency symbol and shows the free label
                    // in green; any other price is shown in orange next to the symbol.
                    if (course.getPrice() <= 0.00f) {
                        helper.setVisible(R.id.tv_money_symbol, false);
                        helper.setTextColor(R.id.tv_buy_class_number, Color.parseColor("#1ab750"));
                        helper.setText(R.id.tv_buy_class_number, "免费");
                    } else {
                        helper.setVisible(R.id.tv_money_symbol, true);
                        helper.setTextColor(R.id.tv_buy_class_number, Color.parseColor("#ff9901"));
                        helper.setText(R.id.tv_buy_class_number, course.getPrice() + "");
                    }

                    // Only types 1, 2 and 3 set the label, so any other value leaves it as the
                    // layout or a reused row left it.
                    switch (course.getCourseType()) {
                        case 1:
                            helper.setBackgroundColor(R.id.tv_class_state, Color.parseColor("#FF9901"));
                            helper.setText(R.id.tv_class_state, "直播课");
                            break;
                        case 2:
                            helper.setBackgroundColor(R.id.tv_class_state, Color.parseColor("#FF9901"));
                            helper.setText(R.id.tv_class_state, "录播课");
                            break;
                        case 3:
                            helper.setBackgroundColor(R.id.tv_class_state, Color.parseColor("#FF9901"));
                            helper.setText(R.id.tv_class_state, "线下课");
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * 试听课程 适配器
     */
    public class TeacherTestLookAdapter extends BaseQuickAdapter<TeacherClassInfoResult.ResultBean.PlanBean, BaseViewHolder> {

        public TeacherTestLookAdapter(int layoutResId, List<TeacherClassInfoResult.ResultBean.PlanBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, TeacherClassInfoResult.ResultBean.PlanBean planBean) {
            // mContext is the context held by BaseQuickAdapter; each plan shows its cover image,
            // its section name and its section description.
            Glide.with(mContext).load(planBean.getThumbMed())//课程封面
                    .placeholder(R.drawable.default_special_icon)
                    .into(((ImageView) baseViewHolder.getView(R.id.iv_course_picture)));
            baseViewHolder.setText(R.id.tv_section_name, planBean.getSectionName());
            baseViewHolder.setText(R.id.tv_course_name, planBean.getSectionDesc());

        }
    }
}
