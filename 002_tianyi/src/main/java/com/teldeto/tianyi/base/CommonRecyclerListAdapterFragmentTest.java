/*
 * Loads pages of comments from the network into a RecyclerView, with pull-to-refresh and a
 * next-page load when the list is scrolled to its end. Both onRefresh and the scroll listener call
 * requestPage. Every reply goes to the single responseHandler, which parses it into the comments
 * field and passes it to updateList. The fields currentPage, totalPage and comments carry state
 * between these calls: currentPage is set to 1 before a refresh and then taken from the server's
 * reply. Whether the refresh indicator is showing decides whether a result replaces the rows or is
 * appended.
 */
package com.teldeto.tianyi.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.base.listener.OnRecycleViewScrollListener;
import com.teldeto.tianyi.bean.CourseDetailCommentResult;
import com.teldeto.tianyi.util.StringUtil;
import com.teldeto.tianyi.util.TLog;
import com.teldeto.tianyi.widget.EmptyLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CommonRecyclerListAdapterFragmentTest extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = CommonRecyclerListAdapterFragmentTest.class.getCanonicalName();

    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @Bind(R.id.swiperefreshlayout)
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    @Bind(R.id.error_layout)
    protected EmptyLayout emptyLayout;

    /**
     * Lives on the fragment instance, so it outlasts a recreated view; initViews reuses it instead
     * of reloading.
     */
    protected CommonRecyclerListAdapter adapter;

    /**
     * 0 until the first refresh sets it to 1; after that it holds the page number from the last
     * successful reply, and load-more asks for that plus one.
     */
    private int currentPage = 0;
    /**
     * Taken from the reply's totalPage; updateList compares it with currentPage to choose status 2
     * over -1.
     */
    private int totalPage;
    /**
     * Holds only the latest reply's comments, not every row shown; a successful parse replaces the
     * reference.
     */
    private List<CourseDetailCommentResult.ResultEntity.CommentEntity> comments = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pull_refresh_recycler_listview;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base view survives only if getLayoutId returns 0 or inflating throws; otherwise the
        // inflated layout replaces it.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        try {
            if (getLayoutId() != 0) {
                root = inflater.inflate(getLayoutId(), container, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Binding must come before initViews, which reads all three bound fields at once.
        ButterKnife.bind(this, root);
        initViews(root);
        initData();
        return root;
    }

    @Override
    public void initViews(View root) {
        super.initViews(root);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(linearLayoutManager);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.main_1e82d2);


        // This listener requests nothing while the refresh indicator is showing, so it never adds
        // a next-page request on top of a running refresh; pulling is off while its request runs.
        mRecyclerView.addOnScrollListener(new OnRecycleViewScrollListener() {

            @Override
            public void onLoadMore() {
                TLog.log(TAG, "loadMore");
                //数据纔加载，adapter爲null
                if (adapter != null && adapter.getItemCount() != 0
                        && !mSwipeRefreshLayout.isRefreshing()) {
                    // Statuses -1 and 2 come from updateList and 5 from onFailure; setting 1 here
                    // blocks further requests until a reply sets one of those again.
                    int state = adapter.getLoadStatus();
                    if (state == -1
                            || state == 2
                            || state == 5) {
                        adapter.setLoadStatus(1);
                        mSwipeRefreshLayout.setEnabled(false);
                        requestPage(currentPage + 1);
                    }
                }
            }
        });

        // Tapping the error view shows the loading state and starts over from page 1.
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                onRefresh();
            }
        });

        // A surviving adapter is reattached with no new request; a new adapter starts the first
        // refresh.
        if (adapter != null) {
            mRecyclerView.setAdapter(adapter);
            hideEmptyLayout();
        } else {
            adapter = new MyAdatper();
            mRecyclerView.setAdapter(adapter);
            onRefresh();
        }
    }

    @Override
    public void onDestroyView() {
        // After unbind the bound fields are null, and onSuccess then ignores replies because
        // mSwipeRefreshLayout is null.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }


    @Override
    public void onRefresh() {
        // Page 1 is requested. showRefreshing must run first because updateList uses
        // isRefreshing() to choose replaceItems (replace) over addItems (append).
        currentPage = 1;
        showRefreshing();
        requestPage(currentPage);
    }

    private void requestPage(int page) {
        // Every request reports to the shared responseHandler; the page shown is taken from the
        // reply's own page field, not from this argument.
        GN100Api.getCourseDetailComment(page, 30, "2970", responseHandler);

    }

    /**
     * Holds the one text view of the simple_list_item_1 row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(android.R.id.text1)
        TextView text1;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    static class MyAdatper extends CommonRecyclerListAdapter {

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return newViewHolder(parent, viewType);
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast relies on createItemViewHolder returning this ViewHolder type for item
            // rows.
            bindItem((ViewHolder) holder, position);
        }

        public ViewHolder newViewHolder(ViewGroup parent, int viewType) {
            // Each row is labelled with its position, not with a comment's text.
            View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            return new ViewHolder(view);
        }

        public void bindItem(ViewHolder holder, int position) {
            holder.text1.setText("item " + position);
        }

        @Override
        protected boolean isFooterEnabled() {
            return true;
        }
    }

    /**
     * Turns pulling back on after a load-more, then replaces or appends rows. Example: a reply of
     * page 3 with totalPage 3 sets status 2; page 2 of 3 sets -1.
     */
    private void updateList(){
        mSwipeRefreshLayout.setEnabled(true);
        if (mSwipeRefreshLayout.isRefreshing()) {
            adapter.replaceItems(comments);
            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            adapter.addItems(comments);
        }

        if (currentPage == totalPage) {

            adapter.setLoadStatus(2);

        } else {

            adapter.setLoadStatus(-1);

        }
    }

    private final TextHttpResponseHandler responseHandler = new TextHttpResponseHandler("UTF-8") {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            TLog.log(TAG, responseString);
            // Responses that arrive after the fragment is detached or its view is destroyed are
            // dropped.
            if (isAdded() && mSwipeRefreshLayout != null) {
                // The error view is hidden on any successful reply, even one that yields no
                // comments.
                hideEmptyLayout();
                final CourseDetailCommentResult result = StringUtil.fromJson(responseString, CourseDetailCommentResult.class);

                if (result != null && result.OK()) {
                    if (result.result != null && result.result.commentList != null) {
                        final CourseDetailCommentResult.ResultEntity entity = result.result;

                        // The reply's page replaces currentPage, so the next load-more asks for
                        // the page after the one actually returned.
                        currentPage = Integer.valueOf(entity.page);
                        totalPage = Integer.valueOf(entity.totalPage);

                        comments = result.result.commentList;
                    } else {
                        // A result without a comment list also clears comments, so a refresh shows
                        // no rows and a load-more adds none.
                        comments.clear();
                    }
                } else {
                    // A failed or unparsable body empties the list, and updateList still runs. A
                    // running refresh therefore passes an empty list to replaceItems, while a load-more
                    // appends nothing.
                    comments.clear();
                }

                updateList();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            // With nothing loaded, the full-screen error view is shown. Otherwise the rows stay
            // visible and the footer gets status 5. Either way a refresh ends and pulling is on.
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
                mSwipeRefreshLayout.setEnabled(true);
            }
            if (comments == null || comments.isEmpty()) {
                showNetworkError();
            } else {
                hideEmptyLayout();
                // Status 5 is one of those onLoadMore accepts, so scrolling to the end again
                // retries the next page.
                adapter.setLoadStatus(5);
            }

        }
    };

    /**
     * 让swipeRefreshLayout显示进度条
     */
    private void showRefreshing() {
        // Shows the spinner without a pull by making the private circle view visible and calling
        // the private two-argument setRefreshing through reflection. If either member is missing
        // or the call throws, it falls back to the public setRefreshing(true).
        if (mSwipeRefreshLayout != null) {
            try {
                Field field = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
                field.setAccessible(true);
                ((View) field.get(mSwipeRefreshLayout)).setVisibility(View.VISIBLE);

                final Method setRefreshing = SwipeRefreshLayout.class.getDeclaredMethod("setRefreshing", boolean.class, boolean.class);
                setRefreshing.setAccessible(true);
                setRefreshing.invoke(mSwipeRefreshLayout, true, false);
            } catch (Exception e) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        }
    }

    private void showLoading() {
        // The null checks here and below let these helpers run after unbind has cleared
        // emptyLayout.
        if (emptyLayout != null) {
            emptyLayout.setErrorType(EmptyLayout.LOADING);
        }
    }

    private void showNetworkError() {
        if (emptyLayout != null) {
            emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
        }
    }

    private void hideEmptyLayout() {
        if (emptyLayout != null) {
            emptyLayout.dismiss();
        }
    }
}
