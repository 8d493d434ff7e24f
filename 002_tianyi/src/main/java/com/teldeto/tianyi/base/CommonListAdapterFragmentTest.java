/*
 * Shows a paged, pull-to-refresh list fetched over HTTP, with an overlay layout for loading, empty
 * and failure states. Creating the view binds the widgets, wires refresh, row click, scroll and
 * overlay click to onRefresh or loadPage, and reuses or builds the adapter. Every request reports
 * to one shared handler, which parses the reply into the page, page-count and comment fields and
 * calls updateList to replace or append rows. The adapter's footer state gates load-more, so only
 * one further page is requested until a reply changes it.
 */
package com.teldeto.tianyi.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.base.listener.OnListViewScrollListener;
import com.teldeto.tianyi.bean.CourseDetailCommentResult;
import com.teldeto.tianyi.util.StringUtil;
import com.teldeto.tianyi.util.TLog;
import com.teldeto.tianyi.widget.EmptyLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CommonListAdapterFragmentTest extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener {
    private static final String className = CommonListAdapterFragmentTest.class
            .getCanonicalName();

    @Bind(R.id.listview)
    ListView mListView;
    @Bind(R.id.swiperefreshlayout)
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    @Bind(R.id.error_layout)
    protected EmptyLayout emptyLayout;
    protected int savedErrorState = -1;

    /**
     * The page reported by the last successful reply; onRefresh resets it to 1, and load-more
     * requests one past it.
     */
    private int page = 1;
    /**
     * Holds the comments from the last reply; onFailure reads it to choose between keeping the
     * rows and showing the failure layout.
     */
    private List<CourseDetailCommentResult.ResultEntity.CommentEntity> comments = new ArrayList<>();
    private int totalPage;

    protected CommonListAdapter<CourseDetailCommentResult.ResultEntity.CommentEntity> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pull_refresh_listview;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // When a layout ID is set, the inflated layout replaces whatever view the base class
        // returned.
        if (getLayoutId() != 0) {
            root = inflater.inflate(getLayoutId(), container, false);
        }
        // Binding has to happen before initViews, which dereferences the bound views.
        ButterKnife.bind(this, root);
        initViews(root);
        initData();
        return root;
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.main_blue);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                onRefresh();
            }

        });
        mListView.setOnScrollListener(new OnListViewScrollListener() {
            @Override
            public boolean isLoadMoreEnabled() {
                return false;
            }

            @Override
            public View getLoadMoreView() {
                return adapter.getLoadMoreView();
            }

            @Override
            public void onLoadMore() {
                // Requests the next page only when rows are shown, no refresh is running and the
                // footer state is -1, 2 or 5. Setting the footer state to 1 first makes later
                // scroll events skip until a reply changes it. For example, with page 1 shown and
                // footer -1, a scroll requests page 2.
                if (adapter != null && adapter.getCount() != 0
                        && !mSwipeRefreshLayout.isRefreshing()
                        && (adapter.getFooterState() == -1
                        || adapter.getFooterState() == 2
                        || adapter.getFooterState() == 5)) {
                    adapter.setFooterState(1);
                    loadPage(page + 1);
                }
            }
        });

        // Tapping the overlay shows its loading state and reloads page one.
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                onRefresh();
            }
        });

        // The adapter field outlives the view, so a recreated view reattaches it and hides the
        // overlay without fetching. Without an adapter, one is created and page one is fetched.
        if (adapter != null) {
            mListView.setAdapter(adapter);
            hideEmptyState();
        } else {
            adapter = new MyAdatper();
            mListView.setAdapter(adapter);
            onRefresh();
        }
    }

    @Override
    public void onDestroyView() {
        // This has to be read before unbinding, because unbinding nulls emptyLayout.
        savedErrorState = emptyLayout.getErrorState();
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Page is reset before the request. The spinner started by showRefreshing later makes
        // updateList replace the rows rather than append to them.
        page = 1;
        showRefreshing();
        loadPage(page);
    }

    private void loadPage(int page) {
        GN100Api.getCourseDetailComment(page, 30,
                "2970", responseHandler);
    }


    private final TextHttpResponseHandler responseHandler = new TextHttpResponseHandler(
            "UTF-8") {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              String responseString) {
            TLog.log(className, responseString);
            // A reply can arrive after the fragment is detached or its view is destroyed, when the
            // bound views are null.
            if (!isAdded() || mSwipeRefreshLayout == null) {
                return;
            }
            hideEmptyState();
            CourseDetailCommentResult commentResult = StringUtil.jsonToObject(
                    responseString, CourseDetailCommentResult.class);
            if (commentResult != null && commentResult.OK()) {
                CourseDetailCommentResult.ResultEntity resultEntity;
                if( commentResult.result!=null && commentResult.result.commentList!=null){
                    resultEntity = commentResult.result;
                    // The reply's page numbers are strings, so a non-numeric value throws
                    // NumberFormatException here. When result or commentList is null, the previous
                    // comments and page are kept and updateList runs on them.
                    page = Integer.valueOf(resultEntity.page);
                    totalPage = Integer.valueOf(resultEntity.totalPage);
                    comments = commentResult.result.commentList;
                }
            } else {
                // A parse failure or a reply that is not OK empties the stored comments, so on
                // page 1 updateList shows the empty state.
                comments.clear();
            }
            updateList();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable error) {
            // With items already shown, the list stays and footer state 5 lets a later scroll
            // retry; with none, the failure layout replaces the list. A refresh ends either way.
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            if (comments != null && !comments.isEmpty()) {
                hideEmptyState();
                adapter.setFooterState(5);
            } else {
                showLoadFailed();
            }
        }
    };

    static class MyAdatper extends CommonListAdapter<CourseDetailCommentResult.ResultEntity.CommentEntity> {

        @Override
        protected boolean isLoadMoreEnabled() {
            return true;
        }

        @Override
        public View getRealView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;

            // A recycled view is reused only when its tag is a ViewHolder. Any other view, or
            // none, gets a fresh simple_list_item_1 row.
            if (convertView == null || convertView.getTag() ==null || !(convertView.getTag() instanceof ViewHolder)) {
                convertView = View.inflate(parent.getContext(), android.R.layout.simple_list_item_1, null);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // Rows show their position, not comment data: row 3 reads "item 3".
            vh.text1.setText("item "+position);
            return convertView;
        }
    }

    static class ViewHolder {
        @Bind(android.R.id.text1)
        TextView text1;

        /**
         * Binds text1 once, when the holder is built for a newly inflated row.
         */
        ViewHolder(View view){
            ButterKnife.bind(this, view);
        }
    }

    /**
     * 更新已经加载的列表
     */
    @SuppressWarnings("unchecked")
    private void updateList() {
        // Page one with no comments leaves nothing to show, so the empty overlay appears and the
        // spinner stops.
        if (page == 1 && (comments == null || comments.isEmpty())) {
            showEmptyState();
            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            // A later page arriving while no refresh runs is a load-more and is appended. Any
            // reply to onRefresh replaces all rows, even if it reports a later page, because the
            // spinner is still running.
            if (page != 1 && !mSwipeRefreshLayout.isRefreshing()) {
                adapter.addData(comments);
            } else {
                adapter.setData(comments);
                mSwipeRefreshLayout.setRefreshing(false);
            }

            // Footer state 2 is set when the reply's page equals totalPage, for example page 3 of
            // 3. Otherwise it is -1, which load-more accepts.
            if (page == totalPage) {
                adapter.setFooterState(2);
            } else {
                adapter.setFooterState(-1);
            }
        }
    }

    /**
     * 加载中显示
     */
    @SuppressWarnings("unchecked")
    private void showRefreshing() {
        if (mSwipeRefreshLayout != null) {
            try {
                // Uses reflection to reach SwipeRefreshLayout's private circle view and its
                // two-argument setRefreshing. This makes the spinner visible and starts it with
                // the notify flag false, so the refresh listener, and with it onRefresh, is not
                // called again.
                Field mCircleViewField = SwipeRefreshLayout.class
                        .getDeclaredField("mCircleView");
                mCircleViewField.setAccessible(true);
                View view = (View) mCircleViewField.get(mSwipeRefreshLayout);
                view.setVisibility(View.VISIBLE);

                Method setRefreshingMethod = SwipeRefreshLayout.class
                        .getDeclaredMethod("setRefreshing", boolean.class,
                                boolean.class);
                setRefreshingMethod.setAccessible(true);
                setRefreshingMethod.invoke(mSwipeRefreshLayout, true, false);

            } catch (Exception e) {
                // If either private member is missing or inaccessible, the public
                // setRefreshing(true) is used instead.
                mSwipeRefreshLayout.setRefreshing(true);
            }
        }
    }

    /**
     * The state helpers check emptyLayout for null because replies can reach them after the view
     * has been unbound.
     */
    private void showLoading() {
        if (emptyLayout != null) {
            emptyLayout.setErrorType(EmptyLayout.LOADING);
        }
    }


    private void showLoadFailed() {
        if (emptyLayout != null) {
            emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
        }
    }

    /**
     * 显示空
     */
    private void showEmptyState() {
        if (emptyLayout != null) {
            emptyLayout.setErrorType(EmptyLayout.NO_DATA);
        }
    }

    /**
     * 隐藏emptLayout
     */
    private void hideEmptyState() {
        if (emptyLayout != null) {
            emptyLayout.dismiss();
        }
    }
}
