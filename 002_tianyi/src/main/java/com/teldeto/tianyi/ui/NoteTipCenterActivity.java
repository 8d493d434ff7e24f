/*
 * Shows a paged list of the user's notes for one class, which can be filtered by lesson through a
 * grid of sections that is shown over the list. loadSections builds sectionList from the plans
 * passed in the intent, with a catch-all entry first, and picks that entry's id as sectionId.
 * refresh, fetchNotes and requestNoteList send the query with userId, classId, sectionId and
 * pageNumber. The shared responseHandler passes the reply to parseNoteList, which stores
 * currentPage and pageSize, replaces or extends noteItems and rebinds the list. Scrolling to the
 * bottom raises pageNumber and asks for the next page, while a pull-down or a section tap starts
 * again from page 1.
 */
package com.teldeto.tianyi.ui;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Bind;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.UserManager;
import com.teldeto.tianyi.adapter.NoteCenterAdapter;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.base.BaseFragmentActivity;
import com.teldeto.tianyi.bean.CourseDetailResult;
import com.teldeto.tianyi.bean.NoteCenterBean;
import com.teldeto.tianyi.bean.NoteSectionBean;
import com.teldeto.tianyi.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 笔记中心
 */
public class NoteTipCenterActivity extends BaseFragmentActivity {
    @Bind(R.id.ib_filter)
    ImageButton ib_filter;
    @Bind(R.id.rl_back)
    RelativeLayout rl_back;
    @Bind(R.id.empty_layout)
    EmptyLayout empty_layout;
    @Bind(R.id.listview)
    ListView listview;
    @Bind(R.id.refresh)
    SwipeRefreshLayout swipeRefresh;
    @Bind(R.id.rl_select)
    RelativeLayout rl_select;
    @Bind(R.id.gv_select)
    GridView gv_select;

    /**
     * The page most recently requested. It starts at 1, refresh and a section tap reset it to 1,
     * and loadNextPage raises it by one before each next-page request.
     */
    private int pageNumber = 1;//分页
    /**
     * Copied from each OK response by parseNoteList. Both stay 0 until the first reply arrives, so
     * the scroll listener cannot ask for more pages before then.
     */
    private int currentPage;
    private int pageSize;
    private int userId;
    private String classId;//班级id
    private String sectionId;//课节id
    /**
     * Position in sectionList that the grid highlights. It starts at 0, the catch-all entry.
     */
    private int selectedSectionIndex = 0;
    private NoteCenterAdapter noteAdapter;
    /**
     * Handed to NoteCenterAdapter. Page 1 replaces this reference with the response's list, and
     * later pages append to it.
     */
    private List<NoteCenterBean.ResultEntity.Items> noteItems;
    private List<NoteSectionBean> sectionList;
    private List<CourseDetailResult.ResultEntity.ClassEntity.PlanEntity> planList;
    private SelectSectionAdapter sectionAdapter;
    private String courseType;

    /**
     * The lists start empty so that loadSections can add to sectionList straight away.
     */
    public NoteTipCenterActivity() {
        noteItems = new ArrayList<>();
        sectionList = new ArrayList<>();
        planList = new ArrayList<>();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_note_center;
    }

    @Override
    public void init() {
        super.init();

        rl_back.setOnClickListener(this);
        ib_filter.setOnClickListener(this);
        rl_select.setOnClickListener(this);

        // userId and classId are read once here and reused for every request, including the later
        // pages.
        userId = UserManager.getInstance().getUid();
        classId = getIntent().getStringExtra("class_id_key");
        loadSections();
    }

    /**
     * Example: an extra holding plans A and B gives sectionList [catch-all, A, B], while a missing
     * or empty extra gives only [catch-all]. Either way the list has at least one entry, so the
     * get(0) at the end never fails on an empty list.
     */
    private void loadSections() {
        //课节
        planList = (List<CourseDetailResult.ResultEntity.ClassEntity.PlanEntity>) getIntent().getSerializableExtra("SECTION_INFO");

        courseType = getIntent().getStringExtra("class_course_type");
        if (planList != null && planList.size() > 0) {
            for (int i = 0; i < planList.size(); i++) {
                NoteSectionBean sectionBean = new NoteSectionBean();
                sectionBean.setId(planList.get(i).planId);
                sectionBean.setName(planList.get(i).name);
                sectionList.add(sectionBean);
            }
            NoteSectionBean section = new NoteSectionBean();
            section.setId("");
            section.setName("全部课时");
            // The catch-all entry is inserted at index 0 after the loop so that it comes before
            // all plans, matching the initial selectedSectionIndex of 0.
            sectionList.add(0, section);
        } else {
            NoteSectionBean section = new NoteSectionBean();
            section.setId("");
            section.setName("全部课时");
            sectionList.add(section);
        }

        //显示筛选课时
        if (sectionAdapter == null) {
            sectionAdapter = new SelectSectionAdapter();
            gv_select.setAdapter(sectionAdapter);
        } else {
            sectionAdapter.notifyDataSetChanged();
        }
        sectionId = sectionList.get(0).getId();
    }

    @Override
    public void initView() {
        super.initView();

        // Paging and the pull-down listener are wired before the first load starts.
        initScrollListener();
        initSwipeRefresh();
        refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.ib_filter:
                // Only the GONE and VISIBLE states are switched, so each tap on the filter button
                // toggles the section overlay.
                int visiable = rl_select.getVisibility();
                if (visiable == View.GONE)//不显示 --> 显示
                    rl_select.setVisibility(View.VISIBLE);
                else if (visiable == View.VISIBLE)//显示 --> 不显示
                    rl_select.setVisibility(View.GONE);
                break;
            case R.id.rl_select:
                rl_select.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * A pull-down runs refresh, which reloads from page 1 for the current section.
     */
    private void initSwipeRefresh() {
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeResources(R.color.main_1e82d2);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                public void onRefresh() {
                    refresh();
                }
            });
        }
    }

    /**
     * Clearing noteAdapter makes bindAdapter build a new adapter. This is needed because page 1
     * swaps noteItems for a new list object, and an old adapter would keep showing the previous
     * list.
     */
    public void refresh() {
        if (UserManager.getInstance().isLoggedIn()) {
            pageNumber = 1;
        }
        noteAdapter = null;
        fetchNotes();
    }

    /**
     * Nothing is sent while the user is logged out, and then only the spinner is stopped. If
     * swipeRefresh is null, neither happens.
     */
    private void fetchNotes() {
        if (swipeRefresh != null) {
            if (UserManager.getInstance().isLoggedIn()) {
                swipeRefresh.setRefreshing(true);
                requestNoteList();
            } else {
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    /**
     * 解析笔记列表
     */
    private void parseNoteList(String result) {
        try {
            Gson gson = new Gson();
            NoteCenterBean bean = gson.fromJson(result, NoteCenterBean.class);
            if (bean != null && bean.OK()) {
                // Paging state is stored before any early return, so the course-type and
                // empty-result branches below still update it.
                currentPage = bean.getResult().page;
                pageSize = bean.getResult().pageSize;

                // Returns before noteItems is touched, so the list keeps whatever it showed
                // before.
                if (courseType.equals("3")) {//线下课不支持笔记功能
                    empty_layout.setNoDataContent("线下课不支持笔记功能");
                    empty_layout.setErrorType(EmptyLayout.NO_DATA);
                    return;
                }

                // Clears the items and rebinds, so that a list left from an earlier section
                // empties when the new filter has no notes.
                if (bean.getResult().totalPage == 0) {//没有数据
                    empty_layout.setNoDataContent("暂时没有笔记");
                    empty_layout.setErrorType(EmptyLayout.NO_DATA);
                    noteItems.clear();
                    bindAdapter();
                    return;
                }

                // Example: page 1 with 20 items followed by page 2 with 5 items leaves 25 rows,
                // because page 2 is appended to the list that page 1 set.
                if (currentPage == 1) {//第一页
                    noteItems = bean.getResult().items;
                } else if (currentPage > 1) {//下一页
                    noteItems.addAll(bean.getResult().items);
                }

                if (noteItems != null && noteItems.size() != 0) {
                    bindAdapter();
                }

                if (noteItems.size() == 0 && noteItems == null) {
                    empty_layout.setNoDataContent("暂时没有笔记");
                    empty_layout.setErrorType(EmptyLayout.NO_DATA);
                    noteItems.clear();
                }
            } else {
                // A null bean or a reply that is not OK shows the network-error state.
                if (empty_layout != null)
                    empty_layout.setErrorType(EmptyLayout.NETWORK_ERROR);
            }
        } catch (Exception e) {
            // Any exception while parsing or reading the result, such as malformed JSON or a
            // missing result object, also shows the network-error state.
            e.printStackTrace();
            if (empty_layout != null)
                empty_layout.setErrorType(EmptyLayout.NETWORK_ERROR);
        }
    }

    private void bindAdapter() {
        // A new adapter is built only after refresh has cleared it. Otherwise the existing adapter
        // already shares noteItems and only needs to redraw.
        if (noteAdapter == null) {
            if (noteItems == null && noteItems.size() <= 0) {
                refresh();
            }
            noteAdapter = new NoteCenterAdapter(this, noteItems);
            listview.setAdapter(noteAdapter);
        } else {
            noteAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Caches the section button of a grid cell so that recycled cells skip findViewById.
     */
    public class ViewHolder {
        public Button sectionButton;
    }

    /**
     * Has one grid cell per sectionList entry and reads the outer list on every call.
     */
    class SelectSectionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sectionList.size();
        }

        @Override
        public Object getItem(int position) {
            return sectionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(NoteTipCenterActivity.this, R.layout.activity_note_select, null);
                holder.sectionButton = (Button) convertView.findViewById(R.id.btn_section);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.sectionButton.setText(sectionList.get(position).getName());
            final ViewHolder finalHolder = holder;
            // The listener is set again on every getView so that a recycled cell captures its
            // current position rather than an old one.
            holder.sectionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The redraw makes every cell re-run the position check below, so the
                    // highlight moves to the tapped cell once selectedSectionIndex is updated.
                    notifyDataSetChanged();
                    finalHolder.sectionButton.setSelected(true);
                    selectedSectionIndex = position;
                    pageNumber = 1;
                    // Switching the section filter goes with resetting pageNumber to 1, so the new
                    // section's list starts from its first page.
                    sectionId = sectionList.get(position).getId();
                    refresh();
                    rl_select.setVisibility(View.GONE);
                }
            });
            // Set on both branches because a recycled button can carry the selected state of
            // another position.
            if (position == selectedSectionIndex) {
                holder.sectionButton.setSelected(true);
            } else {
                holder.sectionButton.setSelected(false);
            }
            return convertView;
        }

    }

    private void initScrollListener() {
        try {
            listview.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    try {
                        // 上一页已满且滚动到最后一项时加载下一页
                        // (only once the page last asked for has come back)
                        if (pageSize >= 20 && currentPage == pageNumber && view.getLastVisiblePosition() == view.getCount() - 1) {
                            loadNextPage();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下一页
     */
    private void loadNextPage() {
        // Incremented before the request, so pageNumber names the page in flight and matches
        // currentPage once that page is parsed.
        pageNumber++;
        requestNoteList();
    }

    /**
     * 笔记接口
     */
    private void requestNoteList() {
        // All values are sent as strings. The first page, the next page and each retry share the
        // same responseHandler.
        GN100Api.getNoteCenterList(String.valueOf(userId), classId, sectionId, String.valueOf(pageNumber), responseHandler);
    }

    private TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
            // Shows the error state and makes a tap on it reload the notes.
            if (empty_layout != null)
                empty_layout.setErrorType(EmptyLayout.NETWORK_ERROR);
            empty_layout.setOnLayoutClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (empty_layout != null) {
                        empty_layout.setErrorType(EmptyLayout.LOADING);
                        requestNoteList();
                    }
                    refresh();
                }
            });
            // Stops the spinner started by fetchNotes, whether the load came from a pull-down or
            // from refresh.
            if (swipeRefresh != null)
                swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              String responseString) {
            // The empty layout and the spinner are cleared before parsing, so parseNoteList can
            // set its own no-data or error state afterwards.
            if (empty_layout != null)
                empty_layout.dismiss();
            if (swipeRefresh != null)
                swipeRefresh.setRefreshing(false);
            try {
                parseNoteList(responseString);
            } catch (Exception e) {
                e.printStackTrace();
                if (empty_layout != null)
                    empty_layout.setErrorType(EmptyLayout.NETWORK_ERROR);
                // The retry set here asks again for the same pageNumber without resetting it.
                empty_layout.setOnLayoutClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        empty_layout.setErrorType(EmptyLayout.LOADING);
                        requestNoteList();
                    }
                });
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 15 with RESULT_OK is handled. It sets up the pull-down listener again
        // and reloads from page 1.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 15:
                    initSwipeRefresh();
                    refresh();
                    break;
            }
        }
    }
}
