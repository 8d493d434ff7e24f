/*
 * Searches courses by keyword and shows the results page by page in a pull-to-refresh list.
 * initView wires the clicks and the text and focus listeners. initData reads the keyword from the
 * intent and sends the first request. requestSearch sends the page and the keyword through
 * GN100Api with responseHandler, whose onSuccess passes the JSON to handleResponse. handleResponse
 * merges each page into the shared courses list, sets the list mode and installs a refresh
 * listener, which sets refreshing and page before calling requestSearch again. The refreshing flag
 * decides whether a request restarts at page 1 with the loading state, and whether a failure shows
 * the error screen.
 */
package com.teldeto.tianyi.ui;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.api.remote.GN100Image;
import com.teldeto.tianyi.base.BaseActivity;
import com.teldeto.tianyi.base.CommonAdapter;
import com.teldeto.tianyi.base.CommonViewHolder;
import com.teldeto.tianyi.bean.SearchResult;
import com.teldeto.tianyi.util.NumberUtil;
import com.teldeto.tianyi.util.SimpleTextWatcher;
import com.teldeto.tianyi.util.StringUtil;
import com.teldeto.tianyi.util.UIHelper;
import com.teldeto.tianyi.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SearchResultActivity extends BaseActivity{
    /**
     * Set from the intent in initData, and again from the search box when the search view is
     * clicked.
     */
    private String keyword;//关键词
    /**
     * True from the moment a pull starts until its response arrives. Both handler callbacks clear
     * it, and so does a search click.
     */
    private boolean refreshing;//是否正在下拉/上拉刷新

    @Bind(R.id.tv_search)
    TextView tvSearch;
    @Bind(R.id.et_search)
    EditText etSearch;//搜索框
    @Bind(R.id.tv_search_count)
    TextView tvSearchCount;//搜索数
    @Bind(R.id.lv_course)
    PullToRefreshListView lvCourse;//显示课程列表
    @Bind(R.id.empty_layout)
    EmptyLayout emptyLayout;
    @Bind(R.id.go_back)
    RelativeLayout goBack;
    @Bind(R.id.iv_search_clean)
    ImageView searchClean;
    private CommonAdapter adapter;
    /**
     * One list, shared by reference with the adapter and read by the item click listener. It is
     * cleared on a fresh search and on a page-1 answer.
     */
    private List<SearchResult.Course> courses = new ArrayList<>();
    /**
     * The page most recently asked for. handleResponse compares each answer's page against it.
     */
    private int page = 1;


    /**
     * 输入框获得焦点且有内容时，显示清空按钮
     */
    private final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (searchClean != null) {
                // The clean button shows only when the box has focus and holds text; losing focus
                // hides it even when text remains.
                searchClean.setVisibility(hasFocus && !TextUtils.isEmpty(etSearch.getText().toString()) ?
                        View.VISIBLE : View.INVISIBLE);
            }
        }
    };

    private final TextWatcher searchTextWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            // Unlike the focus listener, this ignores focus and shows the button whenever the text
            // is non-empty, including after setText in initData.
            searchClean.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
        }
    };

    private TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // Releases the pull header in both branches below, so a failed pull does not stay
            // spinning.
            lvCourse.onRefreshComplete();
            if (refreshing) { //刷新过程中网络错误不显示
                // During a pull, the list keeps the items it already shows; only the overlay is
                // hidden.
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry runs later with refreshing already false (reset below), so it
                        // restarts at page 1, clears courses and shows the loading state.
                        requestSearch();
                    }
                });
            }
            refreshing = false;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseStr) {
            emptyLayout.setVisibility(View.GONE);
            refreshing = false;
            lvCourse.onRefreshComplete();
            try {
                // Any exception while parsing or merging lands in the catch. This includes a page
                // whose data list is null, since addAll then throws.
                handleResponse(responseStr);
            } catch (Exception e) {
                // With nothing loaded the no-data image and text are shown; when items are already
                // listed they stay and only the layout state changes.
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
     * Parses one page, updates the total count, merges the items, sets the list mode, binds the
     * adapter, and re-registers the refresh listener against this response. An answer to another
     * page than the last asked for is dropped.
     */
    private void handleResponse(String responseStr) {
        final SearchResult searchResult = StringUtil.jsonToObject(responseStr, SearchResult.class);
        // Example: the user pulls up for page 3, then pulls down before it arrives, so page
        // becomes 1; the late page-3 answer then fails this check.
        if (searchResult.result.page != page) {
            return;// an answer to a page no longer asked for
        }
        // The count comes from the server's total, not from the number of items loaded so far.
        tvSearchCount.setText(getString(R.string.search_course_count, String.valueOf(searchResult.result.total)));
        // A page-1 answer replaces the list; later pages are appended after the items already
        // held.
        if(searchResult.result.page == 1) {
            courses.clear();
        }

        courses.addAll(courses.size(), searchResult.result.data);
        // Example with 40 per page and a total of 85 (totalPage 3): after page 2 there are 80
        // items, so the mode is BOTH; after page 3 there are 85 items, which reaches 85, so only
        // pull-down stays. On the last page with fewer items than the total, pull-up stays
        // enabled.
        if (page >= searchResult.result.totalPage) {
            if (courses.size() >= searchResult.result.total) {
                lvCourse.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                lvCourse.setMode(PullToRefreshBase.Mode.BOTH);
            }
        } else {
            lvCourse.setMode(PullToRefreshBase.Mode.BOTH);
        }

        // The adapter is built once, around the courses list itself; later answers only hand the
        // same list back through setData.
        if(adapter == null) {
            adapter = new CommonAdapter<SearchResult.Course>(this, courses, R.layout.list_item_search_course) {
                @Override
                public void convert(CommonViewHolder viewHolder, SearchResult.Course item, int position) {
                    viewHolder.setText(R.id.tv_main_title, item.title);
                    // feeType 0 shows the free label in main_green; any other value shows the
                    // formatted price in the other color.
                    viewHolder.setText(R.id.tv_fee_type, item.feeType == 0 ? SearchResultActivity.this.getString(R.string.classif_free) : NumberUtil.formatPrice(SearchResultActivity.this, item.price));
                    viewHolder.setTextColor(R.id.tv_fee_type, getResources().getColor(item.feeType == 0 ? R.color.main_green : R.color.text_ff711b));
                    viewHolder.setText(R.id.tv_org_name, item.getTeacherName());
                    ImageView ivCourse = (ImageView) viewHolder.getView(R.id.iv_course);
                    ImageView ivNoVip = (ImageView) viewHolder.getView(R.id.iv_no_vip);
                    ImageView ivLive = (ImageView) viewHolder.getView(R.id.iv_live);
                    // courseType 2 hides the live icon and shows the no-vip badge only when
                    // isMember is 0. courseType 3 uses the plan_up_line image, and any other type
                    // uses plan_live.
                    ivNoVip.setVisibility(item.courseType == 2 && item.isMember == 0 ? View.VISIBLE : View.GONE);
                    ivLive.setVisibility(item.courseType == 2 ? View.GONE : View.VISIBLE);
                    ivLive.setImageResource(item.courseType == 3 ? R.drawable.plan_up_line : R.drawable.plan_live);
                    TextView tvUseNumber = (TextView) viewHolder.getView(R.id.tv_use_number);
                    // Rows are reused, so the icon set for a status-2, courseType-1 item must be
                    // cleared, or it would stay on the next item drawn in that row.
                    tvUseNumber.setCompoundDrawables(null, null, null, null);
                    String planText = "";
                    // Status 2 picks a live or in-class text, plus an icon for courseType 1.
                    // Status 1 shows the plan time and name, or the student count when there is no
                    // plan time. Status 3 shows the finished text.
                    if (item.status == 2) {
                        if(item.courseType == 1){
                            planText = "正在直播 " + item.planName;
                            Drawable drawable = getResources().getDrawable(R.drawable.search_having_class);
                            // The bounds must be set, because setCompoundDrawables draws a
                            // drawable only within bounds it already has.
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tvUseNumber.setCompoundDrawables(drawable,null,null,null);
                        }else if(item.courseType == 3){
                            planText = "正在上课 " + item.planName;
                        }
                    } else if (item.status == 1) {
                        if(TextUtils.isEmpty(item.planTime)){
                            planText = getString(R.string.students_count, item.userTotal);
                        }else{
                            planText = item.planTime + "　" + item.planName;
                        }
                    } else if(item.status == 3) {
                        planText = "已完结";
                    }
                    // For courseType 2 the plan count replaces whatever text the status chose.
                    if(item.courseType == 2){
                        planText = SearchResultActivity.this.getString(R.string.plan_count, item.planCount);
                    }
                    // Any combination that left the text empty falls back to the student count,
                    // for example status 2 with courseType 1 or 3 not matched.
                    viewHolder.setText(R.id.tv_use_number, TextUtils.isEmpty(planText) ? getString(R.string.students_count, item.userTotal) : planText);
                    GN100Image.displayImage(item.thumbMed, ivCourse);
                }
            };
            lvCourse.setAdapter(adapter);
        }else {
            adapter.setData(courses);
        }

        // The listener is replaced on every response because onPullUpToRefresh reads the page number of the
        // searchResult captured here.
        lvCourse.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page returns to 1, but refreshing stays true, so requestSearch neither clears
                // the list nor shows the loading screen; the page-1 answer clears it instead.
                refreshing = true;
                page = 1;
                requestSearch();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: the listener built for a page-2 answer asks for page 3, whatever the
                // page field holds now.
                page = searchResult.result.page;
                page ++;
                refreshing = true;
                requestSearch();
            }
        });
    }

    //请求显示搜索列表
    private void requestSearch() {
        // For the first load, a search click or a retry, the request restarts at page 1, drops the
        // old items and shows the loading state.
        if(!refreshing) {
            page = 1;
            this.courses.clear();
            emptyLayout.setErrorType(EmptyLayout.LOADING);
        }
        // Pages hold 40 items each.
        GN100Api.searchCourse(page, 40, keyword, responseHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back:
                finish();
                break;
            case R.id.tv_search:
                keyword = etSearch.getText().toString();
                refreshing = false;// a new search, even while a pull waits for its page
                requestSearch();
                break;
            case R.id.iv_search_clean:
                // Clearing the text fires searchTextWatcher, which hides this button again.
                etSearch.getText().clear();
                break;
        }
    }

    @Override
    public void initData() {
        keyword = getIntent().getStringExtra("keywords");
        etSearch.setText(keyword);
        // The intent must carry a non-null "keywords" string, since its length is read here to put
        // the cursor at the end.
        etSearch.setSelection(keyword.length());
        requestSearch();
        lvCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Data items start one row later in the list: course i sits at position i + 1, and
                // position 0 is ignored.
                if(position == 0){
                    return;
                }
                UIHelper.showCourseDetail(SearchResultActivity.this,courses.get(position - 1).courseId);
            }
        });
    }

    @Override
    public void initView() {
        // Each of these views dispatches to onClick, which switches on the view id.
        tvSearch.setOnClickListener(this);
        goBack.setOnClickListener(this);
        searchClean.setOnClickListener(this);
        etSearch.addTextChangedListener(searchTextWatcher);
        etSearch.setOnFocusChangeListener(focusChangeListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_result;
    }
}
