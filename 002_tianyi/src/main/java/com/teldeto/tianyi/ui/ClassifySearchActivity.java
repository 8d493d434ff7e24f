/*
 * Shows the courses of one category, filtered by grade, subject, type, price and sort, and pages
 * through them as the list is scrolled. initData reads the category, grade and subject ids plus
 * the starting price and type from the Intent, then calls loadCourses, which sends a request built
 * from the current ids and filter indexes. responseHandler passes each reply to parseResult, which
 * fills courses, builds or refreshes the three adapters and wires the list listeners. Picking a
 * grade, subject or filter option restarts at page 1, while reaching the end of the list appends
 * the next page. Scrolling the course list slides the header out or back through a background
 * thread that posts 25-pixel steps to MyHandler on the UI thread.
 */
package com.teldeto.tianyi.ui;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.api.remote.GN100Image;
import com.teldeto.tianyi.base.BaseActivity;
import com.teldeto.tianyi.base.CommonAdapter;
import com.teldeto.tianyi.base.CommonViewHolder;
import com.teldeto.tianyi.bean.ClassifySearchResult;
import com.teldeto.tianyi.util.NumberUtil;
import com.teldeto.tianyi.util.StringUtil;
import com.teldeto.tianyi.util.ToastUtil;
import com.teldeto.tianyi.util.UIHelper;
import com.teldeto.tianyi.widget.ClassifySearchListView;
import com.teldeto.tianyi.widget.EmptyLayout;
import com.teldeto.tianyi.widget.HorizontalListView;
import com.teldeto.tianyi.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 类性: 课程搜索界面<br>
 */

public class ClassifySearchActivity extends BaseActivity {

    /**
     * Filled by the generated ViewBinder, which assigns these fields directly, so they are not
     * private.
     */
    @Bind(R.id.rl_list_header)
    RelativeLayout rlListHeader;
    @Bind(R.id.lv_course)
    ClassifySearchListView lvCourse;
    @Bind(R.id.go_back)
    RelativeLayout goBack;
    @Bind(R.id.tv_center)
    TextView tvCenter;
    @Bind(R.id.go_to_search)
    RelativeLayout goToSearch;
    @Bind(R.id.gv_grade)
    NoScrollGridView gvGrade;
    @Bind(R.id.lv_subject)
    HorizontalListView lvSubject;
    @Bind(R.id.tv_grade)
    TextView tvGrade;
    @Bind(R.id.tv_subject)
    TextView tvSubject;
    @Bind(R.id.tv_sort)
    TextView tvSort;
    @Bind(R.id.ll_list_title)
    LinearLayout llListTitle;
    @Bind(R.id.empty_layout)
    EmptyLayout emptyLayout;
    @Bind(R.id.empty_list)
    EmptyLayout emList;
    @Bind(R.id.tv_all_subject)
    TextView tvAllSubject;
    @Bind(R.id.tv_course_type)
    TextView tvCourseType;
    @Bind(R.id.tv_course_price)
    TextView tvCoursePrice;
    @Bind(R.id.tv_course_sort)
    TextView tvCourseSort;
    @Bind(R.id.lv_filter)
    ListView lvFilter;

    //价格筛选选项值
    private static final int[] PRICE_VALUES = new int[]{0, 1000, 2000};
    //价格筛选选项名字
    private static final String[] PRICE_NAMES = new String[]{"全部", "免费", "付费"};
    //排序筛选选项值
    private static final int[] SORT_VALUES = new int[]{3000, 4000, 5000, 6000};
    //排序筛选选项名字
    private static final String[] SORT_NAMES = new String[]{"热门", "最新", "最早", "报名少"};
    //类型筛选选项值
    private static final int[] TYPE_VALUES = new int[]{0, 1, 2, 3};
    //类型筛选选项名字
    private static final String[] TYPE_NAMES = new String[]{"全部", "直播课", "录播课", "线下课"};
    //当前筛选列表类型
    private int currentFilterType;

    /**
     * 筛选选项的实体类
     */
    private class Filter {
        /**
         * Only one Filter per list carries selected, because onFilterItemSelected clears the old
         * index before it sets the new one.
         */
        public boolean selected;//是否被选中
        public String name;//内容
        public int value;//值
        public Filter(String name, int value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Subject chips shown in lvSubject. It is created in the first successful parseResult together
     * with cateAdapter and courseAdapter, and later answers only give it new data.
     */
    private CommonAdapter<ClassifySearchResult.AttrBean> attrAdapter;

    /**
     * Grade entries shown in gvGrade, built and refreshed together with attrAdapter.
     */
    private CommonAdapter<ClassifySearchResult.CateBean> cateAdapter;

    /**
     * The last accepted answer. The load-more check and the grade and subject click handlers read
     * its page, totals and lists, so they depend on parseResult having set it.
     */
    private ClassifySearchResult.ResultBean resultBean;

    /**
     * Stays null until the first answer parses. Its null state decides whether parseResult creates
     * all three adapters or only swaps their data.
     */
    private CommonAdapter<ClassifySearchResult.CourseBean> courseAdapter;

    //筛选列表的适配器
    private CommonAdapter<Filter> filterAdapter;
    //是否正在加载更多
    private boolean loadingMore;
    //列表滚动方向:0-上滚,1-下滚
    private int scrollTarget = 1;
    //列表头部是否正在自动滚动
    private boolean headerAnimating = false;
    //页面是否被销毁
    private boolean destroyed = false;


    //价格筛选列表
    private List<Filter> priceFilters = new ArrayList<>();

    //排序筛选列表
    private List<Filter> sortFilters = new ArrayList<>();

    //类型筛选列表
    private List<Filter> typeFilters = new ArrayList<>();

    //被选中的价格筛选选项下标
    private int selectedPriceIndex = 0;
    //被选中的排序筛选选项下标
    private int selectedSortIndex = 0;
    //被选中的类型筛选选项下标
    private int selectedTypeIndex = 0;

    /**
     * Shared by courseAdapter and the row click handler. loadCourses clears it for a fresh query,
     * parseResult clears it for page 1, and later pages are appended to it.
     */
    private List<ClassifySearchResult.CourseBean> courses = new ArrayList<ClassifySearchResult.CourseBean>();

    //本次查询的课程一级分类ID
    private String classifyId;
    //本次查询的年级分类ID
    private int gradeId;
    //本次查询的科目分类ID
    private int subjectId;
    //本次课程查询的页码
    private int page = 1;
    //列表头部是否正在滚动，滚动期间不响应年级和科目的点击
    private boolean isScrolling;
    /**
     * Created along with the activity on the UI thread, so messages sent from the header thread
     * are handled there.
     */
    private MyHandler handler = new MyHandler();

    /**
     * 课程搜索结果的处理器
     */
    private TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {

        // A failed load-more keeps the rows already shown and only shows a toast. A failed fresh
        // query shows the network-error page, and tapping it reruns loadCourses with the same
        // filters.
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseBody, Throwable error) {
            emptyLayout.setVisibility(View.GONE);
            if (loadingMore) {//若为加载更多时
                ToastUtil.showToast(getString(R.string.net_error_title));
                // Cleared so that a later scroll to the end can ask again. The scroll listener
                // rebuilds page from resultBean, so the page that failed is the one requested
                // again.
                loadingMore = false;
            } else {//若不是加载更多时
                emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadCourses();
                    }
                });
            }
        }

        // loadingMore is cleared before parsing, so a parse that throws still lets a later scroll
        // load more.
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              String responseBody) {

            emptyLayout.setVisibility(View.GONE);
            loadingMore = false;
            try {
                parseResult(responseBody);
            } catch (Exception e) {
                e.printStackTrace();

                    // Any exception from parseResult ends up here, including its own
                    // NullPointerException for a missing result. The no-data page is shown only
                    // when nothing has been loaded yet; otherwise the rows already shown stay
                    // visible.
                    if (courses.size() == 0) {
                        emptyLayout.setNoDataImag(R.drawable.search_no_data);
                        emptyLayout.setNoDataContent(getString(R.string.search_no_data));
                        emptyLayout.setErrorType(EmptyLayout.NO_DATA);
                    } else {
                        emptyLayout.setErrorType(7);
                    }
            }
        }

    };

    /**
     * Back first closes an open filter list, which also restores that label's colour. The screen
     * is left only when no filter list is visible.
     */
    @Override
    public void onBackPressed() {
        if(lvFilter.getVisibility() == View.VISIBLE) {
            hideFilterList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_classify_search;
    }

    @Override
    public void initListener() {
        goBack.setOnClickListener(this);
        goToSearch.setOnClickListener(this);
        // The title row starts hidden. startHeaderScroll shows it when the header slides away
        // (direction 0), and tapping it slides the header back.
        llListTitle.setVisibility(View.GONE);
        llListTitle.setOnClickListener(this);
        tvCoursePrice.setOnClickListener(this);
        tvCourseType.setOnClickListener(this);
        tvCourseSort.setOnClickListener(this);
    }

    private int headerHeight;//头部布局高度
    /**
     * headerHeight sets both the step delay and the stop condition of the header thread, and the
     * clamp in MyHandler, so it is read again before every slide.
     */
    private void measureHeader() {
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        rlListHeader.measure(measureSpec, measureSpec);
        headerHeight = rlListHeader.getHeight();
    }

    /**
     * Draws the label with the grey caption colour; the chosen value after it stays blue.
     */
    private void resetLabelColor(int labelType) {
        setFilterLabel(labelType, R.color.text_a8a8a8);
    }

    /**
     * 设置筛选标签文字<br>
     *
     * @param labelType 要设置的筛选标签类型
     * @param colorId 要设置的颜色资源ID
     */
    private void setFilterLabel(int labelType, int colorId) {
        // A labelType outside 1 to 3 leaves labelView null and nothing is drawn. This includes 0,
        // which hideFilterList passes when no list is open.
        String label = "";
        String content = "";
        TextView labelView = null;
        switch (labelType) {
            case 1:
                label = "类型  ";
                labelView = tvCourseType;
                content = TYPE_NAMES[selectedTypeIndex];
                break;
            case 2:
                label = "价格  ";
                labelView = tvCoursePrice;
                content = PRICE_NAMES[selectedPriceIndex];
                break;
            case 3:
                label = "排序  ";
                labelView = tvCourseSort;
                content = SORT_NAMES[selectedSortIndex];
                break;
        }
        if (labelView != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            //标签文字的样式
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(colorId));
            //蓝色文字的样式
            ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_1e82d2));
            // Example: type 1 with index 1 gives "类型  直播课". The first 4 characters (the label plus
            // two spaces) take colorId and the remaining 3 take blue.
            builder.append(label + content);

            builder.setSpan(colorSpan, 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // INCLUSIVE_INCLUSIVE lets the blue span grow over text inserted at its ends. The
            // caption span is exclusive, so it does not grow.
            builder.setSpan(blueSpan, label.length(), (label + content).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            labelView.setText(builder);
        }
    }

    @Override
    public void initData() {
        // classify_id must hold at least two comma-separated integers: category, then grade, then
        // an optional subject. For example, "12,3,7" gives classifyId "12", gradeId 3 and
        // subjectId 7, while "12,3" leaves subjectId at 0. Fewer than two parts or a non-numeric
        // id throws here.
        classifyId = getIntent().getStringExtra("classify_id");
        //classify_id //一级分类,年级ID,科目ID
        //classify_name //一级分类名称
        //classify_grade //年级
        String[] split = classifyId.split(",");
        gradeId = Integer.parseInt(split[1]);
        if(split.length == 3) {
            subjectId = Integer.parseInt(split[2]);
        }
        // classifyId is narrowed to the first part only after the split, because the split needs
        // the whole extra.
        classifyId = split[0];
        String classifyName = getIntent().getStringExtra("classify_name");
        String classifyGrade = getIntent().getStringExtra("classify_grade");
        tvCenter.setText(classifyName);
        tvGrade.setText(classifyGrade);
        // initFilters must run first: sortFilters is empty until it fills it, and tvSort reads it
        // next.
        initFilters();
        //显示当前选择的排序规则
        tvSort.setText(sortFilters.get(selectedSortIndex).name);
        tvSubject.setText("全部");
        // The first request is a fresh query, since loadingMore is still false, so it starts at
        // page 1.
        loadCourses();
    }

    /**
     * 初始化筛选相关数据<br>
     */
    private void initFilters() {
        //获取本次搜索的课程类型和价格类型
        String classify_price = getIntent().getStringExtra("classify_price");
        // Both extras must be integer strings. A missing or non-numeric one throws
        // NumberFormatException inside the loops. A value not found among the option values leaves
        // that index at 0 (全部).
        String classify_course_type = getIntent().getStringExtra("classify_course_type");
        for (int i = 0; i < PRICE_VALUES.length; i++) {
            priceFilters.add(new Filter(PRICE_NAMES[i], PRICE_VALUES[i]));
            if (Integer.parseInt(classify_price) == PRICE_VALUES[i]) {
                selectedPriceIndex = i;
            }
        }
        // No Intent value exists for sort, so selectedSortIndex stays 0: 热门, value 3000.
        for (int i = 0; i < SORT_VALUES.length; i++) {
            sortFilters.add(new Filter(SORT_NAMES[i], SORT_VALUES[i]));
        }
        for (int i = 0; i < TYPE_VALUES.length; i++) {
            typeFilters.add(new Filter(TYPE_NAMES[i], TYPE_VALUES[i]));
            if (Integer.parseInt(classify_course_type) == TYPE_VALUES[i]) {
                selectedTypeIndex = i;
            }
        }
        //设置默认被选中筛选项
        priceFilters.get(selectedPriceIndex).selected = true;
        resetLabelColor(1);
        sortFilters.get(selectedSortIndex).selected = true;
        resetLabelColor(3);
        typeFilters.get(selectedTypeIndex).selected = true;
        resetLabelColor(2);
    }

    /**
     * Throws when result or data is missing so that onSuccess's catch shows the empty or error
     * state. An answer to another page than the last asked for is dropped. Otherwise the page's
     * courses are appended to courses, and page 1 replaces them.
     */
    private void parseResult(String result) {
        ClassifySearchResult searchResult = StringUtil.jsonToObject(result, ClassifySearchResult.class);
        if (searchResult == null || searchResult.result == null || searchResult.result.data == null) {
            throw new NullPointerException("无数据");
        }
        if (searchResult.result.page != page) {
            return;// an answer to a page no longer asked for
        }
        // Only an answer for the current page replaces resultBean, so the totals read by the
        // load-more check belong to the latest query.
        resultBean = searchResult.result;

        //若被选中的分类id未被选中则选中之
        selectCurrentFilters();
        if (page == 1) {
            courses.clear();// a new query's answer replaces any earlier one
        }
        // Appending at size() keeps earlier pages on top. For example, 20 rows plus a page-2
        // answer of 20 makes 40. A null course list throws here and is handled by onSuccess's
        // catch.
        courses.addAll(courses.size(), resultBean.data.course);

        // emList is the empty view inside the list area, separate from emptyLayout, which covers
        // loading and errors.
        if (courses.size() == 0) {
            emList.setNoDataImag(R.drawable.search_no_data);
            emList.setNoDataContent(getString(R.string.search_no_data));
            emList.setErrorType(EmptyLayout.NO_DATA);
        } else {
            emList.setVisibility(View.GONE);
        }

        // The subject row and its "all" label are hidden when the answer lists no subjects.
        if (resultBean.data.attr == null || resultBean.data.attr.size() <= 0) {
            lvSubject.setVisibility(View.GONE);
            tvAllSubject.setVisibility(View.GONE);
        } else {
            lvSubject.setVisibility(View.VISIBLE);
            tvAllSubject.setVisibility(View.VISIBLE);

        }

        // The three adapters are created together, so a null courseAdapter stands for all of them.
        if (courseAdapter == null) {
            courseAdapter = new CommonAdapter<ClassifySearchResult.CourseBean>(this, courses, R.layout.list_item_search_course) {
                @Override
                public void convert(CommonViewHolder holder, final ClassifySearchResult.CourseBean bean, final int position) {
                    //点击事件
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position is fixed when the row is bound. The check stops a tap on a
                            // stale row from reading past a courses list that a new query has
                            // cleared or shortened.
                            if (!courses.isEmpty() && position < courses.size()) {
                                UIHelper.showCourseDetail(ClassifySearchActivity.this, courses.get(position).courseId);
                            }
                        }
                    });

                    holder.setText(R.id.tv_main_title, bean.courseName);
                    ImageView photo = (ImageView) holder.getView(R.id.iv_course);
                    ImageView viewisVip = (ImageView) holder.getView(R.id.iv_no_vip);
                    ImageView live = (ImageView) holder.getView(R.id.iv_live);
                    // Type 2 rows hide the live badge and show iv_no_vip when isMember is 0. Every
                    // other type shows the badge, with plan_up_line for type 3 and plan_live
                    // otherwise.
                    viewisVip.setVisibility(bean.courseType == 2 && bean.isMember == 0 ? View.VISIBLE : View.GONE);
                    live.setVisibility(bean.courseType == 2 ? View.GONE : View.VISIBLE);
                    live.setImageResource(bean.courseType == 3 ? R.drawable.plan_up_line : R.drawable.plan_live);
                    String text = "";
                    TextView tvUseNumber = (TextView) holder.getView(R.id.tv_use_number);
                    // Rows are recycled, so the icon is cleared first; only the live-type row in
                    // status 2 sets it again.
                    tvUseNumber.setCompoundDrawables(null, null, null, null);
                    // Status 2 with type 1 or 3 gives a running line plus planName. Status 1 gives
                    // planTime and planName, or the student count when planTime is empty. Status 3
                    // gives 已完结. Type 2 then replaces all of these with the plan count, and empty
                    // text falls back to the student count. For example, status 2 with type 2
                    // shows the plan count.
                    if (bean.status == 2) {
                        if (bean.courseType == 1) {
                            text = "正在直播 " + bean.planName;
                            Drawable nav_up = getResources().getDrawable(R.drawable.search_having_class);
                            // setCompoundDrawables needs the drawable's bounds set, so they are
                            // set to its minimum size first.
                            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                            tvUseNumber.setCompoundDrawables(nav_up, null, null, null);
                        } else if (bean.courseType == 3) {
                            text = "正在上课 " + bean.planName;
                        }
                    } else if (bean.status == 1) {
                        if (TextUtils.isEmpty(bean.planTime)) {
                            text = getString(R.string.students_count,bean.userNum);
                        } else {
                            text = bean.planTime + "　" + bean.planName;
                        }
                    } else if (bean.status == 3) {
                        text = "已完结";
                    }
                    if (bean.courseType == 2) {
                        text = getString(R.string.plan_count, bean.planCount);
                    }
                    // 如果计划时间和计划名称都为空时就显示(多少人已使用，
                    // 如果时间或者名字不为空就显示时间+计划名称)
                    text = (TextUtils.isEmpty(text))? getString(R.string.students_count,bean.userNum) : text ;
                    tvUseNumber.setText(text);
                    GN100Image.loadCourseImage(bean.courseImg, photo);
                    TextView tvFeeType = (TextView) holder.getView(R.id.tv_fee_type);
                    // feeType 0 shows the free label in green at 11sp; any other value shows the
                    // formatted price in orange at 12sp. Both branches set colour and size because
                    // rows are recycled.
                    if (bean.feeType == 0) {
                        tvFeeType.setTextColor(getResources().getColor(R.color.main_green));
                        tvFeeType.setText(getString(R.string.classif_free) );
                        tvFeeType.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    } else {
                        tvFeeType.setTextColor(getResources().getColor(R.color.text_ff711b));
                        tvFeeType.setText(NumberUtil.formatPrice(ClassifySearchActivity.this,bean.price));
                        tvFeeType.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    }
                    holder.setText(R.id.tv_org_name, bean.getTeacherName());
                }
            };

            //初始化种类数据
            attrAdapter = new CommonAdapter<ClassifySearchResult.AttrBean>(ClassifySearchActivity.this, resultBean.data.attr, R.layout.list_item_search_subject) {
                @Override
                public void convert(CommonViewHolder holder, ClassifySearchResult.AttrBean bean, int position) {
                    TextView tvSubject = (TextView) holder.getView(R.id.tv_subject);
                    holder.getConvertView().setPadding(0, 0, (int) getResources().getDimension(R.dimen.x26), 0);
                    // A checked subject chip gets white text on a blue rounded background;
                    // unchecked chips get grey text on a light box.
                    if (bean.isCheck) {
                        tvSubject.setTextColor(getResources().getColor(R.color.white));
                        tvSubject.setBackgroundResource(R.drawable.rounded_btn_1e82d2);
                    } else {
                        tvSubject.setTextColor(getResources().getColor(R.color.text_5c6273));
                        tvSubject.setBackgroundResource(R.drawable.rect_btn_f3f4f7);
                    }

                    // Size, padding and gravity are set in code, so this adapter and cateAdapter
                    // can share list_item_search_subject and still look different.
                    tvSubject.getLayoutParams().height = (int) getResources().getDimension(R.dimen.y48);
                    tvSubject.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    tvSubject.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
                    tvSubject.setPadding((int) getResources().getDimension(R.dimen.x25),0,(int) getResources().getDimension(R.dimen.x25),0);
                    tvSubject.setGravity(Gravity.CENTER);
                    tvSubject.setText(bean.name);
                }
            };

            cateAdapter = new CommonAdapter<ClassifySearchResult.CateBean>(ClassifySearchActivity.this, resultBean.data.cate, R.layout.list_item_search_subject) {
                @Override
                public void convert(CommonViewHolder holder, ClassifySearchResult.CateBean bean, int position) {
                    // The next line casts the layout params to RelativeLayout.LayoutParams, so
                    // tv_subject must sit in a RelativeLayout in the item layout. Checked grades
                    // only change text colour.
                    TextView tvSubject = (TextView) holder.getView(R.id.tv_subject);

                    ((RelativeLayout.LayoutParams) tvSubject.getLayoutParams()).topMargin = (int) getResources().getDimension(R.dimen.y50);
                    if (bean.isCheck) {
                        tvSubject.setTextColor(getResources().getColor(R.color.text_1e82d2));
                    } else {
                        tvSubject.setTextColor(getResources().getColor(R.color.text_5c6273));
                    }
                    tvSubject.setText(bean.name);
                }
            };
            gvGrade.setAdapter(cateAdapter);
            lvSubject.setAdapter(attrAdapter);
            lvCourse.setAdapter(courseAdapter);
        } else {
            // Later answers only swap data. The listeners below are set again on every parse and
            // refer only to this activity's fields.
            cateAdapter.setData(resultBean.data.cate);
            attrAdapter.setData(resultBean.data.attr);
            courseAdapter.setData(courses);
        }

        // The list reports the drag direction. 0 slides the header up and away, 1 brings it back,
        // and the return value tells the list whether a slide started.
        lvCourse.setOnScroll(new ClassifySearchListView.OnScroll() {

            @Override
            public boolean onScrollUp() {
                return startHeaderScroll(0);
            }

            @Override
            public boolean onScrollDown() {
                return startHeaderScroll(1);
            }
        });
        lvCourse.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is requested only when scrolling stops with the last row visible
                // and the answer reports more pages, or more courses than are loaded. For example,
                // page 1 of 3 with 20 of 55 loaded asks for page 2.
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1
                        && (page < resultBean.totalPage|| courses.size() < resultBean.total)) {
                    //加载更多
                    page = resultBean.page;
                    // page is rebuilt from the last accepted answer instead of being incremented
                    // from itself, so a request that failed is asked for again rather than passed
                    // over.
                    page++;
                    // Blocks a second request while one is in flight; either handler callback
                    // clears the flag.
                    if (!loadingMore) {
                        loadingMore = true;
                        loadCourses();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        lvCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        // Ignored while the header slides, since the items move under the finger. Picking a
        // subject keeps the grade, and the fresh query restarts at page 1.
        lvSubject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isScrolling) {
                    subjectId = resultBean.data.attr.get(position).id;
                    loadingMore = false;
                    loadCourses();
                }
            }
        });
        // Picking a grade resets subjectId to 0 before the fresh query, because subjects are
        // listed per grade in the answer.
        gvGrade.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isScrolling) {
                    gradeId = resultBean.data.cate.get(position).id;
                    subjectId = 0;
                    loadingMore = false;
                    loadCourses();
                }
            }
        });

        //筛选列表相关
        lvFilter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // An ACTION_UP that reaches this listener closes the filter list. Returning false
                // leaves the event to the list's own handling.
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    hideFilterList();
                }

                return false;
            }
        });
    }

    /**
     * 在筛选列表上某个选项被选中<br>
     *
     * @param index 筛选列表上被选中选项的下标
     */
    private void onFilterItemSelected(int index) {
        // currentFilterType says which list index points into. With 0, no selection changes, but
        // the list still closes and a reload still runs.
        switch (currentFilterType) {
            case 1:
                typeFilters.get(selectedTypeIndex).selected = false;
                selectedTypeIndex = index;
                typeFilters.get(selectedTypeIndex).selected = true;
                break;
            case 2:
                priceFilters.get(selectedPriceIndex).selected = false;
                selectedPriceIndex = index;
                priceFilters.get(selectedPriceIndex).selected = true;
                break;
            case 3:
                sortFilters.get(selectedSortIndex).selected = false;
                selectedSortIndex = index;
                sortFilters.get(selectedSortIndex).selected = true;
                break;
        }

        // Hiding redraws the label of the list just used, now with the new value, and sets
        // currentFilterType to 0.
        hideFilterList();

        loadingMore = false;
        // loadingMore is cleared so the new filter starts a fresh query at page 1.
        loadCourses();
    }

    /**
     * 选中之前选中的年级，科目分类ID<br>
     */
    private void selectCurrentFilters() {
        // Only the first grade whose id matches is checked and named in tvGrade. If none matches,
        // nothing is checked and tvGrade keeps its earlier text.
        for (int i = 0; resultBean.data != null && i < resultBean.data.cate.size(); i++) {
            if (resultBean.data.cate.get(i).id == gradeId) {
                resultBean.data.cate.get(i).isCheck = true;
                tvGrade.setText(resultBean.data.cate.get(i).name);
                break;
            }
        }
        if (resultBean.data != null) {
            for (int i = 0; resultBean.data.attr != null && i < resultBean.data.attr.size(); i++) {
                // attr may be null here, and then no subject is checked. Otherwise the first
                // subject with a matching id is checked and named in tvSubject.
                if (resultBean.data.attr.get(i).id == subjectId) {
                    resultBean.data.attr.get(i).isCheck = true;
                    tvSubject.setText(resultBean.data.attr.get(i).name);
                    break;
                }
            }
        }
    }
    /**
     * Returns false when the header already rests in the requested direction or a slide is
     * running. Otherwise a thread sends one step per 25 px until headerHeight is covered, then
     * records the direction and sends message 3 to re-enable grade and subject clicks. For
     * example, a header of 300 takes 12 steps with a sleep of 7500/300 = 25 ms each, about 300 ms,
     * and any height takes roughly that long.
     */
    private boolean startHeaderScroll(final int direction) {
        if (scrollTarget == direction
                || headerAnimating)// 如果当前方向和匹配和已经是滚动到头，或正在自动滚动
            return false;
        isScrolling = true;
        measureHeader();
        // The title row appears as the header leaves (direction 0) and disappears as it returns
        // (direction 1).
        llListTitle.setVisibility(direction == 1 ? View.GONE : View.VISIBLE);
        new Thread() {
            public void run() {
                headerAnimating = true;
                int headerScrollHeight = 0;// 头部已经滚过的高度
                while (headerScrollHeight < headerHeight) {
                    // Stops stepping once onDestroy has run, so no further messages are posted for
                    // a finished screen.
                    if (destroyed)
                        return;
                    try {
                        sleep(7500 / headerHeight);
                        // Only a message is sent here. MyHandler moves the header on the UI
                        // thread, because views must not be changed from this thread.
                        handler.sendEmptyMessage(direction);
                        headerScrollHeight += 25;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                scrollTarget = direction;
                headerAnimating = false;
                handler.sendEmptyMessage(3);
            }


        }.start();
        return true;
    }


    /**
     * A fresh query (loadingMore false) resets page to 1, empties courses and shows the loading
     * view; a load-more keeps both and only hides emptyLayout. For example, category 12, grade 3,
     * subject 0, price index 1, sort index 0 and type index 2 sends page 1, size 20, "12,3,0",
     * "1000,3000" and 2.
     */
    private void loadCourses() {//参数顺序: 页码,页大小,分类,价格与排序,类型
        if (loadingMore) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            page = 1;
            courses.clear();
            emptyLayout.setErrorType(EmptyLayout.LOADING);
        }

        GN100Api.searchClassifyCourses(page, 20,
                classifyId + "," + gradeId + "," + subjectId,
                PRICE_VALUES[selectedPriceIndex] + "," + SORT_VALUES[selectedSortIndex],
                TYPE_VALUES[selectedTypeIndex],responseHandler);
    }

    @Override
    public void onClick(View v) {
        // Type, price and sort use codes 1, 2 and 3, the same codes setFilterLabel and
        // onFilterItemSelected use. Tapping the title row brings the header back.
        switch (v.getId()) {
            case R.id.go_back:
                finish();
                break;
            case R.id.tv_course_type:
                showFilterList(typeFilters, 1);
                break;
            case R.id.tv_course_price:
                showFilterList(priceFilters, 2);
                break;
            case R.id.tv_course_sort:
                showFilterList(sortFilters, 3);
                break;
            case R.id.ll_list_title:
                startHeaderScroll(1);
                break;
            case R.id.go_to_search:
                UIHelper.showSearch(this);
                break;
        }
    }

    /**
     * 隐藏筛选列表<br>
     */
    private void hideFilterList() {
        // A currentFilterType of 0 means no list is open; the label that was open is greyed first.
        lvFilter.setVisibility(View.GONE);
        resetLabelColor(currentFilterType);
        currentFilterType = 0;
    }

    /**
     * 显示筛选列表<br>
     * 点击后若列表不存在则创建列表并显示，列表存在且当前是显示则隐藏列表，若当前是隐藏状态则进行显示<br>
     *
     * @param filters 要显示的筛选数据
     * @param filterType 筛选类型:1-类别;2-价格；3-排序
     */
    private void showFilterList(List<Filter> filters, final int filterType) {
        // One adapter serves all three lists and is created with whichever list opens first. Its
        // rows show selected and pass their position to onFilterItemSelected, which uses
        // currentFilterType to pick the list.
        if (filterAdapter == null) {
            lvFilter.setVisibility(View.VISIBLE);
            filterAdapter = new CommonAdapter<Filter>(ClassifySearchActivity.this, filters, R.layout.list_item_filter) {
                @Override
                public void convert(CommonViewHolder holder, Filter bean, final int position) {
                    holder.setText(R.id.tv_content, bean.name)
                            .setTextColor(R.id.tv_content, getResources().getColor(bean.selected ? R.color.text_1e82d2 : R.color.text_66));
                    holder.getView(R.id.iv_is_check).setVisibility(bean.selected ? View.VISIBLE : View.INVISIBLE);
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onFilterItemSelected(position);
                        }
                    });
                }
            };
            lvFilter.setAdapter(filterAdapter);
        } else {
            //之前的列表是同一种类型，则进行隐藏
            if ((lvFilter.getVisibility() != View.GONE) && (filterType == currentFilterType)) {
                lvFilter.setVisibility(View.GONE);

                resetLabelColor(filterType);
                currentFilterType = 0;
                return;
            } else {//之前没有显示列表或者显示的是不同类型的列表则进行显示
                lvFilter.setVisibility(View.VISIBLE);
                filterAdapter.setData(filters);
            }
        }
        // The opened label turns orange, a different label that was open before turns grey, and
        // currentFilterType then records the new list.
        setFilterLabel(filterType,R.color.text_ff711b);
        if(currentFilterType != 0) {
            resetLabelColor(currentFilterType);
        }
        currentFilterType = filterType;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The header thread reads this flag to stop stepping after the screen closes.
        destroyed = true;
    }

    /**
     * Each message moves the header's topMargin. Message 0 lowers it by 25, clamped at
     * -headerHeight on Lollipop and later, or at topbar_height minus headerHeight before that.
     * Message 1 raises it by 25, clamped at 0. Message 3 ends the slide. For example, a header of
     * 300 stops at -300, or at -250 with a 50 px topbar.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlListHeader
                    .getLayoutParams();
            switch (msg.what) {
                case 0:
                    params.topMargin -= 25;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (params.topMargin < -headerHeight)
                            params.topMargin = -headerHeight;
                    } else {
                        if (params.topMargin < getResources().getDimension(R.dimen.topbar_height) - headerHeight) {
                            params.topMargin = (int) (getResources().getDimension(R.dimen.topbar_height) - headerHeight);
                        }
                    }
                    break;
                case 1:
                    params.topMargin += 25;
                    if (params.topMargin > 0)
                        params.topMargin = 0;
                    break;
                case 3:
                    isScrolling = false;
                    break;
            }
            // Setting the params again is what applies the new margin. It also runs for message 3,
            // with the margin unchanged.
            rlListHeader.setLayoutParams(params);
        }
    }

}
