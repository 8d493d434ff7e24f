/*
 * A base list fragment with pull-to-refresh and paging that fills a ListView either from the
 * network or from per-page caches. onRefresh and the scroll listener's load-more set pageIndex and
 * call loadData, which either starts cache reads or calls the subclass's requestData; that call is
 * expected to hand responseHandler to its HTTP request. A successful response is parsed on
 * background AsyncTasks, and a failed response or failed parse falls back to the cache for the
 * same page. A cache miss ends in onLoadFailed. handleListData and onLoadFailed then set the
 * adapter's footer state, which load-more reads to decide whether another page may start. The
 * pageIndex field is shared by all of these steps and determines every cache key, so it must hold
 * the page being loaded while a load runs.
 */
package com.teldeto.tianyi.base;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.AppContext;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.base.listener.OnListViewScrollListener;
import com.teldeto.tianyi.bean.Entity;
import com.teldeto.tianyi.bean.ListEntity;
import com.teldeto.tianyi.cache.CacheManager;
import com.teldeto.tianyi.util.DateTimeUtil;
import com.teldeto.tianyi.util.TDevice;
import com.teldeto.tianyi.util.TLog;
import com.teldeto.tianyi.util.ToastUtil;
import com.teldeto.tianyi.widget.EmptyLayout;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 封装带下来刷新的ListFragment
 * 具体逻辑有请改造修改
 */
public abstract class CommonListFragment<T extends Entity> extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    private static final String TAG = CommonListFragment.class.getCanonicalName();

    @Bind(R.id.listview)
    protected ListView mListView;
    @Bind(R.id.swiperefreshlayout)
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    @Bind(R.id.error_layout)
    protected EmptyLayout mErrorLayout;

    protected CommonListAdapter<T> adapter;
    /**
     * Error-layout state saved in onDestroyView, because mErrorLayout is cleared by unbind; -1
     * means there is nothing to restore, and any other value is reapplied at the end of initView.
     */
    protected int savedErrorState = -1;
    /**
     * Zero-based page currently being loaded or last loaded: onRefresh resets it to 0, load-more
     * raises it, and onLoadFailed lowers it again when a later page fails.
     */
    protected int pageIndex = 0;
    /**
     * The four task fields each hold the latest task of their kind, so that starting a new one or
     * onDestroy can cancel the previous one.
     */
    private ParserTask parserTask;
    private AsyncTask<String, Void, ListEntity<T>> cacheTask;
    private ParserHeaderTask parserHeaderTask;
    private AsyncTask<String, Void, T> headerCacheTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is kept only when getLayoutId returns 0; otherwise it is replaced by the
        // inflated layout.
        View contentView = super.onCreateView(inflater, container, savedInstanceState);

        if (getLayoutId() != 0) {
            contentView = inflater.inflate(getLayoutId(), container, false);
        }
        // 绑定ButterKnife
        ButterKnife.bind(this, contentView);
        // initView runs after ButterKnife.bind because it uses the bound fields at once.
        initView(contentView);
        initData();
        return contentView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pull_refresh_listview;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // 初始化SwipeRefreshLayout出现转圈的颜色
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.main_1e82d2);
        // 是否启用下拉刷新
        mSwipeRefreshLayout.setEnabled(isPullRefreshEnabled());
        // 点击事件监听
        mListView.setOnItemClickListener(this);
        // 添加滚到监听
        mListView.setOnScrollListener(new OnListViewScrollListener() {
            @Override
            public boolean isLoadMoreEnabled() {
                return adapter.isLoadMoreEnabled();
            }

            @Override
            public View getFooterView() {
                return adapter.getFooterView();
            }

            @Override
            public void onLoadMore() {
                if (!isLoadMoreEnabled()) {
                    return;
                }
                // Loads the next page only for a non-empty list whose state is one that
                // handleListData or onLoadFailed leave after a finished load: -1, 2 or 5. Setting
                // state 1 afterwards blocks repeated triggers while this page loads. pageIndex is
                // raised before loadData because loadData builds the cache keys from it. As a
                // refresh uses it too, none starts during one, and pulling is off until
                // onLoadFinished.
                if (adapter != null && adapter.getCount() != 0 && !mSwipeRefreshLayout.isRefreshing() &&
                        (adapter.getState() == -1 ||
                                adapter.getState() == 2 ||
                                adapter.getState() == 5)) {
                    mSwipeRefreshLayout.setEnabled(false);
                    pageIndex++;
                    loadData(false);
                    adapter.setState(1);
                }
            }
        });
        // 添加ListHeaderView
        View headerView = getHeaderView();
        if (headerView != null) {
            mListView.addHeaderView(headerView);
        }
        // 添加ListFooterView
        View footerView = getFooterView();
        if (footerView != null) {
            mListView.addFooterView(footerView);
        }

        // 设置加载页面点击事件监听
        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorLayout.setErrorType(EmptyLayout.LOADING);
                onRefresh();
            }
        });

        // The adapter lives on the fragment, not on the view, so when the view is recreated (for
        // example after returning from the back stack) the existing rows are reattached without a
        // reload.
        if (adapter != null) {
            mListView.setAdapter(adapter);
            mErrorLayout.dismiss();
        } else {
            adapter = createAdapter();
            mListView.setAdapter(adapter);
            if (isAutoLoadEnabled()) {
                if (isLoadingViewEnabled()) {
                    mErrorLayout.setErrorType(EmptyLayout.LOADING);
                }
                onRefresh();
            } else {
                mErrorLayout.dismiss();
            }
        }
        if (savedErrorState != -1) {
            mErrorLayout.setErrorType(savedErrorState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // isCacheExpired is false whenever isCacheEnabled is false, so those subclasses never
        // refresh here.
        if (isCacheExpired()) {
            onRefresh();
        }
    }

    @Override
    public void onDestroyView() {
        // Saved before unbind, which sets mErrorLayout to null.
        savedErrorState = mErrorLayout.getErrorState();
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cancelling with AsyncTask means onPostExecute is not called, so a late cache read or
        // parse does not touch the list.
        cancelCacheTask();
        cancelParse();
        cancelParseHeader();
        super.onDestroy();
    }


    /**
     * 下拉刷新回调
     */
    @Override
    public void onRefresh() {
        // mListView is null between onDestroyView and the next bind, so a refresh requested then
        // does nothing.
        if (mListView != null) {
            mListView.setSelection(0);
            showRefreshing();
            pageIndex = 0;
            loadData(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    protected boolean isAutoLoadEnabled() {
        return true;
    }

    // 12 hours, in seconds
    protected long getCacheExpireSeconds() {
        return 43200L;
    }

    protected int getPageSize() {
        return 20;
    }

    protected void onListDataLoaded() {

    }

    protected void onHeaderLoaded(Entity entity) {
    }

    protected View getHeaderView() {
        return null;
    }

    protected T parseHeader(String responseString) throws Exception {
        return null;
    }

    protected View getFooterView() {
        return null;
    }

    private void loadData(boolean forceUpdate) {
        String headerCacheKey = getHeaderCacheKey();
        String listCacheKey = getCacheKey();

        // Both branches finish asynchronously: the cache path through CacheTask and
        // HeaderCacheTask, and the network path through responseHandler.
        if (shouldUseCache(forceUpdate)) {
            loadHeaderFromCache(headerCacheKey);
            loadListFromCache(listCacheKey);
        } else {
            requestData();
        }
    }

    /**
     * Chooses the cache when any of three cases holds: there is no network; on page 0 both the
     * header and list caches exist and the load is not forced; or on a later page the list cache
     * exists and CacheManager does not report it expired. onRefresh always passes true, so a
     * page-0 refresh with a network goes to the network. Example: a load-more for page 2 with an
     * unexpired "prefix_2" entry reads that entry.
     */
    protected boolean shouldUseCache(boolean forceUpdate) {

        String headerCacheKey = getHeaderCacheKey();
        String listCacheKey = getCacheKey();

        return !TDevice.isNetworkAvailable() ||
                (CacheManager.isCacheExist(getActivity(), headerCacheKey) &&
                        CacheManager.isCacheExist(getActivity(), listCacheKey) &&
                        !forceUpdate && pageIndex == 0)
                ||
                (CacheManager.isCacheExist(getActivity(), listCacheKey) &&
                        !CacheManager.isCacheExpired(getActivity(), listCacheKey) && pageIndex != 0);

    }


    protected abstract boolean isCacheEnabled();

    protected abstract boolean isPullRefreshEnabled();

    protected abstract boolean isEmptyErrorEnabled();

    protected abstract boolean isLoadingViewEnabled();

    protected abstract boolean isSaveCacheEnabled();

    protected abstract String getCacheKeyPrefix();

    protected abstract void requestData();

    protected abstract ListEntity<T> parseList(String responseString) throws Exception;

    protected abstract CommonListAdapter<T> createAdapter();

    private void loadHeaderFromCache(String headerCacheKey) {
        // Cancelling the previous read means that only the newest read reaches onPostExecute.
        cancelHeaderCacheTask();
        headerCacheTask = new HeaderCacheTask(getActivity()).execute(headerCacheKey);
    }

    private void cancelHeaderCacheTask() {
        if (headerCacheTask != null) {
            headerCacheTask.cancel(true);
            headerCacheTask = null;
        }
    }

    private void loadListFromCache(String listCacheKey) {
        cancelCacheTask();
        cacheTask = new CacheTask(getActivity()).execute(listCacheKey);
    }

    private void cancelCacheTask() {
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
    }

    private void showRefreshing() {
        if (isPullRefreshEnabled() && mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * Also re-enables pulling, which onLoadMore turns off while a page is loading.
     */
    private void hideRefreshing() {
        if (isPullRefreshEnabled() && mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    /**
     * Seconds since the last successful page-0 response, recorded under page 0's key whatever
     * page is shown.
     */
    private boolean isCacheExpired() {
        // Example: with the default 43200 seconds, a last refresh 13 hours ago gives 46800, which
        // is greater than 43200, so the page counts as expired if caching is enabled.
        long lastUpdateTime = DateTimeUtil.getSecondsBetween(
                AppContext.getLastRefreshTime(getCacheKeyPrefix() + "_0"), DateTimeUtil.getCurrentTime());
        return isCacheEnabled() && lastUpdateTime > getCacheExpireSeconds();
    }

    private String getCacheKey() {
        // Example: prefix "news" with pageIndex 2 gives "news_2", and getHeaderCacheKey gives
        // "news_2_header".
        return new StringBuilder(getCacheKeyPrefix())
                .append("_").append(pageIndex).toString();
    }

    private String getHeaderCacheKey() {
        return new StringBuilder(getCacheKeyPrefix()).
                append("_").append(pageIndex).append("_header")
                .toString();
    }

    private void startParseHeader(String responseString) {
        cancelParseHeader();
        parserHeaderTask = new ParserHeaderTask(responseString);
        parserHeaderTask.execute();
    }

    private void cancelParseHeader() {
        if (parserHeaderTask != null) {
            parserHeaderTask.cancel(true);
            parserHeaderTask = null;
        }
    }

    private void startParse(String responseString) {
        cancelParse();
        parserTask = new ParserTask(responseString);
        parserTask.execute();
    }

    private void cancelParse() {
        if (parserTask != null) {
            parserTask.cancel(true);
            parserTask = null;
        }
    }

    /**
     * Chooses the footer state before adding the rows. The state is 0 when the adapter and the new
     * list are both empty, 2 when the page is shorter than getPageSize, and -1 otherwise. Example:
     * with a page size of 20, a page of 20 gives -1 and load-more can continue; a page of 7 gives
     * 2.
     */
    private void handleListData(List<T> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        if (mErrorLayout != null) {
            mErrorLayout.dismiss();
        }
        if (pageIndex == 0) {
            // Page 0 replaces the rows; every other page appends to them.
            adapter.clear();
        }
        //状态
        int state;
        if ((adapter.getCount() + list.size()) == 0) {
            state = 0;
        } else if (list.size() == 0 || list.size() < getPageSize()) {
            state = 2;
        } else {
            state = -1;
        }

        adapter.setState(state);

        adapter.addData(list);

        // The case where the adapter reports a count of exactly 1 after adding is handled as
        // empty: it shows the full-screen NO_DATA layout, or otherwise sets footer state 0.
        if (adapter.getCount() == 1) {
            if (isEmptyErrorEnabled()) {
                if (mErrorLayout != null) {
                    mErrorLayout.setErrorType(EmptyLayout.NO_DATA);
                }
            } else {
                this.adapter.setState(0);
            }
        }
        onListDataLoaded();
    }

    /**
     * On page 0 with no list cache, the failure is shown as a full-screen network error. Otherwise
     * pageIndex is stepped back, so the next load-more asks for the same page again, and state 5
     * is set, which onLoadMore accepts as a start state. A null or empty message shows no toast.
     */
    protected void onLoadFailed(String errorMessage) {

        if (pageIndex == 0
                && !CacheManager.isCacheExist(getActivity(), getCacheKey())) {
            if (mErrorLayout != null) {
                mErrorLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
            }
        } else {
            pageIndex--;
            if (mErrorLayout != null) {
                mErrorLayout.dismiss();
            }
            this.adapter.setState(5);
        }
        if (!TextUtils.isEmpty(errorMessage)) {
            ToastUtil.showToast(errorMessage);
        }
    }

    protected void onLoadFinished() {
        hideRefreshing();
    }

    /**
     * Its callbacks are ignored once the fragment is no longer added, so a late response does not
     * touch a detached fragment.
     */
    protected final TextHttpResponseHandler responseHandler = new TextHttpResponseHandler("UTF-8") {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            TLog.log(TAG, responseString);
            if (isAdded()) {
                if (pageIndex == 0 && isCacheEnabled()) {
                    // At page 0 this key is "prefix_0", the key that isCacheExpired reads.
                    AppContext.setLastRefreshTime(getCacheKey(), DateTimeUtil.getCurrentTime());
                }
                // The header is parsed only while the refresh indicator shows, so load-more
                // responses leave the header alone. A destroyed view shows none.
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    startParseHeader(responseString);
                }
                startParse(responseString);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // A failed request falls back to the current page's cache; if that cache is missing
            // too, CacheTask ends in onLoadFailed.
            if (isAdded()) {
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    loadHeaderFromCache(getHeaderCacheKey());
                }
                loadListFromCache(getCacheKey());
            }
        }
    };


    /**
     * ParserTask for parsing the list response in a background thread
     */
    private class ParserTask extends AsyncTask<Void, Void, String> {

        private final String responseString;

        private ListEntity<T> entity;

        private boolean hasError;

        private List<T> list;

        private ParserTask(String responseString) {
            this.responseString = responseString;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                entity = parseList(responseString);
                if (isSaveCacheEnabled()) {
                    // The save is posted to the main thread so that AsyncTask.execute is called
                    // there. getCacheKey is evaluated when the runnable runs, so it uses pageIndex
                    // as it is at that moment.
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            new SaveCacheTask(getActivity(), entity, getCacheKey()).execute();
                        }
                    });
                }

                // A null result from parseList throws here, inside the try block, so it is handled
                // like any other parse error.
                list = entity.getList();

                hasError = false;
            } catch (Exception e) {
                hasError = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (hasError) {
                // The cache fallback calls onLoadFinished itself, which is why it is not called on
                // this branch.
                loadListFromCache(getCacheKey());
            } else {
                handleListData(list);
                onLoadFinished();
            }
        }
    }

    /**
     * Reads a cached page in the background through a weak context reference. An absent or
     * unreadable entry comes back as null and is reported through onLoadFailed with no message.
     * onLoadFinished runs in both cases.
     */
    private class CacheTask extends AsyncTask<String, Void, ListEntity<T>> {

        private final WeakReference<Context> contextRef;

        private CacheTask(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        protected ListEntity<T> doInBackground(String... params) {
            return (ListEntity<T>) CacheManager.readObject(contextRef.get(), params[0]);
        }

        @Override
        protected void onPostExecute(ListEntity<T> entity) {
            onCachedListLoaded(entity);
        }

        protected void onCachedListLoaded(ListEntity<T> entity) {
            if (entity != null) {
                handleListData(entity.getList());
            } else {
                onLoadFailed(null);
            }
            onLoadFinished();
        }
    }

    /**
     * Reads a cached header; a null result is dropped without any error display.
     */
    private class HeaderCacheTask extends AsyncTask<String, Void, T> {

        private final WeakReference<Context> contextRef;

        private HeaderCacheTask(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        protected T doInBackground(String... params) {
            return (T) CacheManager.readObject(contextRef.get(), params[0]);
        }

        @Override
        protected void onPostExecute(T entity) {
            onCachedHeaderLoaded(entity);
        }

        protected void onCachedHeaderLoaded(T entity) {
            if (entity != null) {
                onHeaderLoaded(entity);
            }
        }
    }

    /**
     * Parses the header in the background and saves it like ParserTask does. On an exception it
     * falls back to the header cache. With the default parseHeader, which returns null,
     * onHeaderLoaded receives null.
     */
    private class ParserHeaderTask extends AsyncTask<Void, Void, String> {

        private final String responseString;

        private boolean hasError;

        private T headerEntity;

        private ParserHeaderTask(String responseString) {
            this.responseString = responseString;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                headerEntity = parseHeader(responseString);
                if (isSaveCacheEnabled()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new SaveCacheTask(getActivity(), headerEntity, getHeaderCacheKey()).execute();
                        }
                    });
                }

                hasError = false;
            } catch (Exception e) {
                TLog.error(TAG, e.toString());
                hasError = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (hasError) {
                loadHeaderFromCache(getHeaderCacheKey());
            } else {
                onHeaderLoaded(headerEntity);
            }
        }
    }

    /**
     * Writes one serializable object under a key on a background thread; nothing is reported back.
     */
    private class SaveCacheTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<Context> contextRef;
        private final Serializable data;
        private final String cacheKey;

        private SaveCacheTask(Context context, Serializable data, String cacheKey) {
            this.contextRef = new WeakReference<>(context);
            this.data = data;
            this.cacheKey = cacheKey;
        }

        @Override
        protected Void doInBackground(Void... params) {
            CacheManager.saveObject(contextRef.get(), data, cacheKey);
            return null;
        }
    }
}
