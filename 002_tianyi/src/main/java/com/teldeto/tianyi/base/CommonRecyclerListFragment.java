/*
 * Shows a paged list in a RecyclerView with pull-to-refresh, next-page loading at the list end and
 * a per-page local cache; subclasses supply the request, parsing, adapter and feature switches. A
 * refresh or load-more sets page and calls loadData, which either reads the cache through
 * CacheTask or calls requestData. Replies reach responseHandler, are parsed off the main thread by
 * ParserTask, saved to the cache and passed to fillData. Network failures and parse errors fall
 * back to the cached page, and a missing cache ends in onLoadError. Starting a cache read or a
 * parse cancels the previous one, and every step reads the shared page field.
 */
package com.teldeto.tianyi.base;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.AppContext;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.base.listener.OnRecycleViewScrollListener;
import com.teldeto.tianyi.bean.Entity;
import com.teldeto.tianyi.bean.ListEntity;
import com.teldeto.tianyi.cache.CacheManager;
import com.teldeto.tianyi.util.DateTimeUtil;
import com.teldeto.tianyi.util.TDevice;
import com.teldeto.tianyi.util.TLog;
import com.teldeto.tianyi.util.ToastUtil;
import com.teldeto.tianyi.widget.EmptyLayout;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 分页列表fragment
 */
public abstract class CommonRecyclerListFragment<T extends Entity, VH extends RecyclerView.ViewHolder>
        extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener {

    private static final String TAG = CommonRecyclerListFragment.class.getCanonicalName();

    @Bind(R.id.recycler_view)
    RecyclerView mListView;

    @Bind(R.id.swiperefreshlayout)
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    @Bind(R.id.error_layout)
    protected EmptyLayout mErrorLayout;

    /**
     * activity恢复时的错误状态
     */
    protected int errorType = -1;

    /**
     * Created once through createAdapter and reattached when the view is recreated.
     */
    protected CommonRecyclerListAdapter<T, VH> adapter;

    /**
     * Starts at 1. getCacheKey, loadData, fillData, onLoadError and onParsed all read it, so it
     * must be set before a load starts; a failed or empty later page steps it back.
     */
    protected int page = 1;

    protected int pageCount = 1;

    /**
     * 解析数据的异步任务
     */
    private ParserTask parserTask;

    /**
     * 读取缓存的异步任务
     */
    private AsyncTask<String, Void, ListEntity<T>> cacheLoadTask;

    /**
     * Network results for every page arrive here: failure falls back to the cached copy of the
     * current page, and success stamps page 1's refresh time and starts the parse.
     */
    protected final TextHttpResponseHandler responseHandler = new TextHttpResponseHandler("UTF-8") {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // isAdded keeps the callbacks from using getActivity or the views after the fragment
            // is detached.
            if (isAdded()) {
                loadCache(getCacheKey());
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            TLog.log(TAG, responseString);
            if (isAdded()) {
                if (page == 1 && isCacheEnabled()) {
                    // isCacheExpired reads this stamp in onResume to decide on a reload.
                    AppContext.setRefreshTime(getCacheKey(), DateTimeUtil.getCurrentTime());
                }
                parseData(responseString);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pull_refresh_recycler_listview;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base view survives only if getLayoutId returns 0 or inflating throws.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        try {
            if (getLayoutId() != 0) {
                root = inflater.inflate(getLayoutId(), container, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Binding must come before initViews, which uses all three bound fields.
        ButterKnife.bind(this, root);
        initViews(root);
        return root;
    }

    @Override
    public void initViews(View root) {
        super.initViews(root);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.main_1e82d2);
        // With pull refresh off, endRefresh never re-enables the layout, so load-more's
        // setEnabled(false) leaves it disabled as before.
        mSwipeRefreshLayout.setEnabled(isPullRefreshEnabled());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mListView.setLayoutManager(linearLayoutManager);

        //添加RecyclerView.OnScrollListener是為了實現滾動到footer（底部顯示不出來）的時候進行下一頁數據的加載
        mListView.addOnScrollListener(new OnRecycleViewScrollListener() {
            @Override
            public void onLoadMore() {
                if (isLoadMoreEnabled()) {
                    //數據纔加載，adapter爲null
                    if (adapter != null && adapter.getItemCount() != 0) {

                        // Only states -1, 2 and 5 start a request. page is incremented before
                        // loadData, so getCacheKey and requestData both see the next page. Status
                        // 1 then blocks repeat requests until a result sets another state. None
                        // starts during a refresh, and pulling is off until this one ends, as
                        // both read the page field.
                        int state = adapter.getLoadStatus();
                        if (!mSwipeRefreshLayout.isRefreshing() && (state == -1
                                || state == 2
                                || state == 5)) {
                            mSwipeRefreshLayout.setEnabled(false);
                            page++;
                            loadData(false, page);
                            adapter.setLoadStatus(1);
                        }

                    }

                }
            }
        });

        // A tap on the error view shows loading and starts over from page 1 through initData.
        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorLayout.setErrorType(EmptyLayout.LOADING);
                initData();
            }
        });
        // A surviving adapter is reattached as is; a new one triggers the first load only when
        // isAutoLoad returns true.
        if (adapter != null) {
            mListView.setAdapter(adapter);
            mErrorLayout.dismiss();
        } else {
            adapter = createAdapter();
            mListView.setAdapter(adapter);
            if (isAutoLoad()) {
                if (shouldShowLoading()) {
                    mErrorLayout.setErrorType(EmptyLayout.LOADING);
                }
                initData();
            } else {
                mErrorLayout.dismiss();
            }
        }
        // A state saved by onDestroyView is applied last, so it overrides the loading or dismissed
        // state chosen above.
        if (errorType != -1)
            mErrorLayout.setErrorType(errorType);
    }

    @Override
    public void initData() {
        super.initData();
        // Every full reload, from resume, the error view or the first load, goes through
        // onRefresh.
        onRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 when page 1's stamp is older than getCacheTime; with caching off,
        // isCacheExpired is false and resume never reloads.
        if (isCacheExpired()) {
            initData();
        }
    }

    @Override
    public void onDestroyView() {
        // Must be read before unbind sets mErrorLayout to null.
        errorType = mErrorLayout.getErrorState();
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cancelling the cache read and the parse keeps their results from reaching views after
        // the fragment is gone.
        cancelCacheTask();
        cancelParserTask();
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        prepareRefresh();
        // page is reset before loadData because shouldLoadFromCache and getCacheKey read this
        // field, not the argument.
        page = 1;
        loadData(true, page);
    }

    /**
     * 布局完后是否立即開始加載數據
     */
    protected boolean isAutoLoad() {
        return true;
    }

    /**
     * 是否开启缓存
     */
    protected abstract boolean isCacheEnabled();

    /**
     * 是否开启下拉刷新
     */
    protected abstract boolean isPullRefreshEnabled();

    /**
     * 是否开启加载更多
     */
    protected abstract boolean isLoadMoreEnabled();

    /**
     * 列表為空的時候，是否顯示空視圖
     */
    protected abstract boolean isEmptyStateEnabled();

    /**
     * 是否需要顯示加載中的狀態
     */
    protected abstract boolean shouldShowLoading();

    /**
     * 是否需要緩存數據
     */
    protected abstract boolean shouldSaveCache();

    /**
     * 緩存有效時間
     */
    protected long getCacheTime() {
        // In seconds, compared with getSecondsBetween in isCacheExpired: 43200 seconds is 12
        // hours.
        return 43200L;
    }

    protected int getPageSize() {
        // fillData treats a page with fewer items than this as the last one.
        return 20;
    }

    /**
     * 緩存key前缀
     */
    protected abstract String getCacheKeyPrefix();

    /**
     * 創建列表適配器
     */
    protected abstract CommonRecyclerListAdapter<T, VH> createAdapter();

    /**
     * 解析服務器返回的請求結果
     */
    protected abstract ListEntity<T> parseResponse(String response) throws Exception;

    /**
     * Called by loadData when the cache is not used; the argument equals the page field at that
     * moment.
     */
    protected abstract void requestData(int page);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    /**
     * Every path then reaches onLoadFinished: straight after parsing, or through CacheTask, which
     * network failures and parse errors fall back to.
     */
    private void loadData(boolean isRefresh, int page) {
        if (shouldLoadFromCache(isRefresh)) {
            loadCache(getCacheKey());
        } else {
            requestData(page);
        }
    }

    /**
     * 是否應該從緩存中加載數據
     */
    protected boolean shouldLoadFromCache(boolean isRefresh) {
        // All three tests use the page field. Example: a refresh passes isRefresh true with page
        // 1, so only a missing network picks the cache; a load-more of page 3 uses it when P_3
        // exists and has not expired; a non-refresh call on page 1 uses any existing cache,
        // expired or not.
        String cacheKey = getCacheKey();
        return !TDevice.hasInternet() // 網絡不可用，加載緩存文件
                || (CacheManager.hasCache(getActivity(), cacheKey) && !isRefresh && page == 1) // 非下拉刷新，采用缓存
                || (CacheManager.hasCache(getActivity(), cacheKey)
                && !CacheManager.isExpired(getActivity(), cacheKey)
                && page != 1); // 不是第一頁且缓存没有过期时，采用缓存
    }

    /**
     * 获取缓存
     */
    private void loadCache(String cacheKey) {
        // Cancelling the older read means its onPostExecute does not run, so only the newest read
        // reaches fillData.
        cancelCacheTask();
        cacheLoadTask = new CacheTask()
                .execute(cacheKey);
    }

    private void cancelCacheTask() {
        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }
    }

    private void prepareRefresh() {
        // Shows the spinner and disables pulling so a second pull cannot start during this load;
        // does nothing when pull refresh is off.
        if (isPullRefreshEnabled() && mSwipeRefreshLayout != null) {
            showRefreshingIndicator();
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    private void endRefresh() {
        if (isPullRefreshEnabled() && mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    /**
     * 让swipeRefreshLayout显示进度条
     */
    private void showRefreshingIndicator() {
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

    /**
     * 缓存是否过期
     */
    private boolean isCacheExpired() {
        // Reads page 1's stamp, the only one onSuccess writes, whatever page is shown.
        long delta = DateTimeUtil.getSecondsBetween(AppContext.getRefreshTime(getCacheKeyPrefix() + "_1"), DateTimeUtil.getCurrentTime());
        return isCacheEnabled() && delta > getCacheTime();
    }

    private String getCacheKey() {
        // The prefix, an underscore and the current page: prefix P on page 3 gives P_3. page is
        // read at call time, which matters for the deferred save below.
        StringBuilder cacheKey = new StringBuilder(getCacheKeyPrefix());
        cacheKey.append("_").append(page);
        return cacheKey.toString();
    }

    /**
     * 开启解析服务端返回任务
     */
    private void parseData(String response) {
        // A newer response cancels the parse of an older one, whose list is then never filled in.
        cancelParserTask();
        parserTask = new ParserTask(response);
        parserTask.execute();
    }

    private void cancelParserTask() {
        if (parserTask != null) {
            parserTask.cancel(true);
            parserTask = null;
        }
    }

    /**
     * 填充視圖
     */
    protected void fillData(List<T> list) {
        // A null list is handled as an empty page.
        if (list == null) {
            list = new ArrayList<T>();
        }

        if (mErrorLayout != null) {
            mErrorLayout.dismiss();
        }
        // On page 1 the old rows are cleared first, so the status below is computed from the new
        // rows alone.
        if (page == 1) {
            adapter.clearItems();
        }

        int state;
        // The adapter count is taken before addItems. Example with page size 20: 20 new items give
        // -1, 7 give 2, and no rows at all give 0.
        if (adapter.getItemCount() + list.size() == 0) {
            state = 0;
        } else if (list.size() == 0 || list.size() < getPageSize()) {
            state = 2;
        } else {
            state = -1;
        }
        adapter.setLoadStatus(state);
        adapter.addItems(list);

        // An item count of exactly 1 after adding is handled as empty: the NO_DATA view if the
        // empty state is enabled, otherwise load status 0.
        if (adapter.getItemCount() == 1) {
            if (isEmptyStateEnabled()) {
                if (mErrorLayout != null) {
                    mErrorLayout.setErrorType(EmptyLayout.NO_DATA);
                }
            } else {
                adapter.setLoadStatus(0);
            }
        }
    }

    protected void onLoadError(String message) {
        // Example: a failed refresh of page 1 with no P_1 cache shows the network error view; a
        // failed load-more of page 3 steps page back to 2 and sets status 5, so the next scroll
        // asks for page 3 again.
        if (page == 1 && !CacheManager.hasCache(getActivity(), getCacheKey())) {
            if (mErrorLayout != null) {
                mErrorLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
            }
        } else {
            page--;
            if (mErrorLayout != null) {
                mErrorLayout.dismiss();
            }
            adapter.setLoadStatus(5);
        }
        if (!TextUtils.isEmpty(message)) {
            ToastUtil.showToast(message);
        }
    }

    protected void onLoadFinished() {
        endRefresh();
    }

    /**
     * 从本地缓存中读取并显示数据
     */
    private class CacheTask extends AsyncTask<String, Void, ListEntity<T>> {
        @Override
        protected ListEntity<T> doInBackground(String... params) {
            return loadFromCache(params);
        }

        protected ListEntity<T> loadFromCache(String... params) {
            return (ListEntity<T>) CacheManager.readObject(AppContext.getInstance(), params[0]);
        }

        @Override
        protected void onPostExecute(ListEntity<T> list) {
            onCacheLoaded(list);
        }

        /**
         * A null cache read counts as a load error; onLoadFinished ends the refresh either way.
         */
        protected void onCacheLoaded(ListEntity<T> list) {
            if (list != null) {
                fillData(list.getList());
            } else {
                onLoadError(null);
            }
            onLoadFinished();
        }
    }

    /**
     * 将数据写入本地缓存
     */
    private class SaveCacheTask extends AsyncTask<Void, Void, Void> {
        private final Serializable data;
        private final String cacheKey;

        public SaveCacheTask(Serializable data, String cacheKey) {
            this.data = data;
            this.cacheKey = cacheKey;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return saveInBackground(params);
        }

        protected Void saveInBackground(Void... params) {
            // Writes under the key captured when the task was created, not the page at the time of
            // writing.
            CacheManager.saveObject(AppContext.getInstance(), data, cacheKey);
            return null;
        }
    }

    /**
     * 异步解析任务
     */
    private class ParserTask extends AsyncTask<Void, Void, List<T>> {
        private final String responseBody;
        /**
         * Set in the background step and read in onParsed on the main thread after doInBackground
         * has returned.
         */
        private boolean hasError;

        private ParserTask(String responseBody) {
            this.responseBody = responseBody;
        }

        @Override
        protected List<T> doInBackground(Void... params) {
            return parseInBackground(params);
        }

        protected List<T> parseInBackground(Void... params) {
            List<T> list = null;
            try {
                final ListEntity<T> data = parseResponse(responseBody);
                // Nothing is cached for a missing or empty list; onParsed steps page back for it.
                if (data != null && data.getList() != null && !data.getList().isEmpty()) {
                    if (shouldSaveCache()) {
                        // AsyncTask.execute must run on the main thread, so the save is posted
                        // there; getCacheKey is evaluated when the runnable runs and reads page at
                        // that time.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new SaveCacheTask(data, getCacheKey()).execute();
                            }
                        });
                    }
                }
                hasError = false;
                // A null result is not an error; fillData receives it as an empty page.
                list = data == null ? null : data.getList();
            } catch (Exception e) {
                hasError = true;
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<T> list) {
            onParsed(list);
        }

        protected void onParsed(List<T> list) {
            if (hasError) {
                // A parse exception falls back to the cached copy of the current page, which then
                // decides between data and error display.
                loadCache(getCacheKey());
            } else {
                fillData(list);
                // A missing or empty later page steps page back after filling, so the next
                // load-more asks for the same page again.
                if ((list == null || list.isEmpty()) && page > 1) {
                    page--;
                }
                onLoadFinished();
            }
        }
    }


}
