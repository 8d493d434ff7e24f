/*
 * Shows a paged list of evaluations for one course, with a header that carries the overall score
 * and the evaluation count. initData asks for page 1, and the adapter's load-more callback asks
 * for each later page. The loadingMore flag decides which handler receives a response, so it is
 * set before every requestEvaluates call. refreshHandler clears the list, resets paging and
 * rebuilds the header, while loadMoreHandler appends rows and tells the adapter whether more pages
 * remain. Both handlers write the shared result field, and the header and first-page code read
 * that field.
 */
package com.teldeto.tianyi.fragment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.base.CommonFragment;
import com.teldeto.tianyi.bean.TeacherEvaluateResult;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.ToastUtil;
import com.teldeto.tianyi.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 老师评价页面
 */

public class TeacherEvaluateFragment extends CommonFragment implements BaseQuickAdapter.RequestLoadMoreListener {
    private RecyclerView recyclerView;
    private Context context;
    private int courseId;

    /**
     * Holds the last parsed response from either handler; addHeaderView and addResultData read
     * this field, not a parameter.
     */
    private TeacherEvaluateResult result;
    private TeacherRecyclerAdapter adapter;
    /**
     * This is the adapter's backing list, changed in place so notifyDataSetChanged picks up
     * additions and clears.
     */
    private ArrayList<TeacherEvaluateResult.ResultBean.DataBean> dataList;

    private EmptyLayout emptyLayout;

    /**
     * Stays null until the first successful refresh builds a header, so setScore only changes text
     * once a header exists.
     */
    private TextView scoreView;

    /**
     * Stored so that a header built after setScore still shows the value.
     */
    private double score;



    /**
     * For example, 4.5 shows "综合评价: 4.5 分", while exactly 0.0 shows the no-score text; the value
     * is saved first for later headers.
     */
    public void setScore(double score) {
        this.score = score;
        if(scoreView != null){
            if (score == 0.00){
                scoreView.setText("暂无评分");
            } else {
                scoreView.setText("综合评价: " + score + " 分");
            }
        }
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_teacher_evaluate;
    }

    /**
     * When true, requestEvaluates routes the response to loadMoreHandler. Refresh success and the
     * empty-layout retry reset it to false.
     */
    private boolean loadingMore = false;
    /**
     * A refresh resets this to 1, and appendEvaluates adds one for each page whose data is
     * non-null. After a refresh the next request asks for page 2; after that succeeds it asks for
     * page 3.
     */
    private int currentPage = 1;    //  已加载到的页数
    /**
     * Used only as the adapter's auto-load-more size; the request itself sends no page size.
     */
    private int pageSize = 20;

    @Override
    public void initData() {
        super.initData();

        this.context = getContext();
        // loadingMore is still false here, so this first-page response goes to refreshHandler.
        requestEvaluates(1, courseId);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        bindViews(view);
    }

    private void bindViews(View view){


        emptyLayout = (EmptyLayout) view.findViewById(R.id.ll_emptyLayout);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        dataList = new ArrayList<>();
        // The adapter shares dataList itself, so later addAll and clear calls on the field change
        // what it shows.
        adapter = new TeacherRecyclerAdapter(R.layout.item_teacher_evaluate, dataList);
        adapter.openLoadAnimation();
        adapter.setAutoLoadMoreSize(pageSize);
        adapter.setOnLoadMoreListener(this);
        recyclerView.setAdapter(adapter);

        // The loading state stays until refreshHandler hides the layout or sets an error or
        // no-data state.
        emptyLayout.setErrorType(EmptyLayout.LOADING);
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the flag so a retry is treated as a refresh even if a load-more was the
                // last request.
                loadingMore = false;
                requestEvaluates(1, courseId);
            }
        });
    }

    /**
     * The courseId parameter shadows the field; every caller here passes the field.
     */
    public void requestEvaluates(int page, int courseId) {
        if (loadingMore) {
            GN100Api.getTeacherEvaluates(page, courseId, loadMoreHandler);
        } else {
            GN100Api.getTeacherEvaluates(page, courseId, refreshHandler);
        }

    }

    private void appendEvaluates(TeacherEvaluateResult result) {
        // Null data counts as the end of the list: a toast, then loadMoreEnd. Paging only advances
        // when data is present.
        if (result.getResult().getData() != null) {
            currentPage++;
            List<TeacherEvaluateResult.ResultBean.DataBean> data = result.getResult().getData();
            if (data != null && data.size() > 0){
                dataList.addAll(data);
                adapter.notifyDataSetChanged();
                adapter.loadMoreComplete();
            }
        }else {
            ToastUtil.showInfoToast("没有更多数据");
            adapter.loadMoreEnd();
        }

    }

    /**
     * Both the header and the rows come from the result field, which refreshHandler assigns just
     * before calling this.
     */
    private void showFirstPage(TeacherEvaluateResult result) {

        addHeaderView();
        addResultData();
        adapter.notifyDataSetChanged();
    }

    private void addResultData() {
        if(result.getResult() != null && result.getResult().getData().size() > 0){
            dataList.addAll(result.getResult().getData());
        }
    }

    private void addHeaderView() {
        adapter.removeAllHeaderView();//除去以前的头部信息 防止多次添加
        if(result.getResult() != null){
            // Inflated without a parent; the adapter attaches it as a header later.
            View headerView = LinearLayout.inflate(context, R.layout.item_teacher_evaluate_head, null);
            scoreView = (TextView) headerView.findViewById(R.id.tv_count);
            TextView evaluateView = (TextView) headerView.findViewById(R.id.tv_evaluate);
            if (score == 0.00){
                scoreView.setText("暂无评分");
            } else {
                scoreView.setText("综合评价: " + score + " 分");
            }

            // The total arrives as a string. "12" shows "(12份评价)" and "0" shows the no-evaluation
            // text. A non-numeric total throws, so the header keeps its layout text but is still
            // added.
            try {
                if(Integer.parseInt(result.getResult().getTotal()) == 0){
                    evaluateView.setText("暂无评价");
                }else {
                    evaluateView.setText("(" + result.getResult().getTotal() + "份评价)");
                }
            } catch (Exception e) {}
            adapter.addHeaderView(headerView);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        Log.d("TeacherEvaluate","老师评价页面加载更多");
        // Set before the request so the response reaches loadMoreHandler and appends rather than
        // replaces.
        loadingMore = true;
        // Asks for the page after the last one loaded; currentPage only changes when that response
        // arrives.
        requestEvaluates(currentPage + 1, courseId);
    }

    /**
     * 加载更多的回调处理
     */
    private com.loopj.android.http.TextHttpResponseHandler loadMoreHandler = new com.loopj.android.http.TextHttpResponseHandler("UTF-8") {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Log.d("TeacherEvaluate", "网络访问失败!!!:" + statusCode);
            // Status -1 and 0 get their own messages, and every other code gets a generic failure.
            // Each branch calls loadMoreFail so the adapter can offer a retry.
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
            Log.d("TeacherEvaluate", "请求加载更多老师评价:" + responseString);
            try {
                // Invalid JSON or a null result throws into the catch below, which shows the parse
                // error and fails the load.
                result = new Gson().fromJson(responseString, TeacherEvaluateResult.class);
                if (result.OK()){

                    // Skips appending once the fragment is detached, so the context and adapter
                    // are not used after removal.
                    if (isAdded()) {
                        appendEvaluates(result);
                    }

                } else if (result.code == 3002){    // 3002: 没有数据
                    // Code 3002 means the server has no more rows, so the adapter stops asking for
                    // further pages.
                    adapter.loadMoreEnd();
                    ToastUtil.showInfoToast("没有更多数据");
                } else {
                    ToastUtil.showErrorToast(result.errMsg);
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
            // Runs after success and failure alike, so any wait dialog is dismissed either way.
            DialogUtil.hideWaitDialog();
        }
    };

    /**
     * 首页加载的回调处理
     */
    private com.loopj.android.http.TextHttpResponseHandler refreshHandler = new com.loopj.android.http.TextHttpResponseHandler("UTF-8") {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Log.d("TeacherEvaluate", "网络访问失败!!!:" + statusCode);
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
                // The list is cleared before parsing, so a failed parse leaves an empty list under
                // the error layout.
                dataList.clear();
                adapter.notifyDataSetChanged();
                // Paging restarts here so the next load-more asks for page 2.
                currentPage = 1;
                loadingMore = false;
                result = new Gson().fromJson(responseString, TeacherEvaluateResult.class);
                if (result.OK()){
                    emptyLayout.setVisibility(View.GONE);
                    adapter.setAutoLoadMoreSize(pageSize);
                    if (isAdded()) {
                        showFirstPage(result);
                    }

                } else if (result.code == 3002){    // 3002: 没有数据
                    // Code 3002 on the first page shows the no-data state instead of the list.
                    emptyLayout.setErrorType(EmptyLayout.NO_DATA);
                } else {
                    ToastUtil.showErrorToast(result.errMsg);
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
            DialogUtil.hideWaitDialog();
        }
    };

    /**
     * Binds each evaluation to one row: the avatar through Glide, text fields from the bean, and
     * the score with a "分" suffix.
     */
    public class TeacherRecyclerAdapter extends BaseQuickAdapter<TeacherEvaluateResult.ResultBean.DataBean, BaseViewHolder>{

        public TeacherRecyclerAdapter(int layoutResId, List<TeacherEvaluateResult.ResultBean.DataBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, TeacherEvaluateResult.ResultBean.DataBean bean) {

            // mContext is the adapter's context; the image loads asynchronously into the row's
            // icon.
            Glide.with(mContext).load(bean.getUserImage()).into((ImageView) holder.getView(R.id.iv_icon));
            holder.setText(R.id.tv_name, bean.getUserName());
            holder.setText(R.id.tv_content, bean.getContent());
            holder.setText(R.id.tv_time, bean.getTime());
            holder.setText(R.id.tv_course_name, bean.getCourse());
            holder.setText(R.id.tv_class_name, bean.getClassX());
            holder.setText(R.id.tv_class_time, bean.getSection());

            holder.setText(R.id.tv_value, bean.getScore() + "分");

        }


    }

}
