/*
 * Shows a course's comments inside CourseDetailActivity: a header with a star level, the average
 * score and the comment count, a list filled 20 comments per page, loading, empty and error
 * states, and a delete action on the user's own comments. initData registers a receiver for
 * "comment_success", creates the adapter and asks for page 1. loadHandler turns each response into
 * the page counters and the comments list, and updateList either replaces or appends the rows and
 * sets the footer status. Scrolling to the end asks for the next page, and a delete or a new
 * comment reloads from page 1. The handlers share currentPage, requestedPage, totalPage,
 * totalCount and comments, and initData depends on activity, which onViewCreated sets.
 */
package com.teldeto.tianyi.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.UserManager;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.api.remote.GN100Image;
import com.teldeto.tianyi.base.CommonFragment;
import com.teldeto.tianyi.base.CommonRecyclerListAdapter;
import com.teldeto.tianyi.base.listener.OnRecycleViewScrollListener;
import com.teldeto.tianyi.bean.CourseDetailCommentResult;
import com.teldeto.tianyi.bean.Result;
import com.teldeto.tianyi.ui.CourseDetailActivity;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.StringUtil;
import com.teldeto.tianyi.util.TLog;
import com.teldeto.tianyi.util.ToastUtil;
import com.teldeto.tianyi.util.UIHelper;
import com.teldeto.tianyi.widget.CircleImageView;
import com.teldeto.tianyi.widget.CommentFiveStars;
import com.teldeto.tianyi.widget.CourseDetailEmptyLayout;
import com.teldeto.tianyi.widget.EmptyLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 课程详情评论界面.
 */
public class CourseDetailCommentFragment extends CommonFragment {
    private static final String logTag = CourseDetailCommentFragment.class.getCanonicalName();

    @Bind(R.id.course_detail_comment_recyclerview)
    RecyclerView mRecyclerView;
    @Bind(R.id.course_detail_comment_nested_scrollview)
    NestedScrollView nestedScrollView;
    @Bind(R.id.course_detail_comment_empty_layout)
    CourseDetailEmptyLayout emptyLayout;
    @Bind(R.id.rating_bar_comment)
    CommentFiveStars ratingBarComment;
    @Bind(R.id.tv_comment_num)
    TextView tvCommentNum;
    @Bind(R.id.tv_rating_num)
    TextView tvRatingNum;
    @Bind(R.id.star_click_view)
    View star_click_view;

    private LinearLayoutManager layoutManager;
    private CourseDetailCommentAdapter commentAdapter;
    private CourseDetailActivity activity;
    /**
     * Holds only the comments from the last response, not the whole list; updateList passes it to
     * the adapter, which keeps every row shown.
     */
    private List<CourseDetailCommentResult.ResultEntity.CommentEntity> comments = new ArrayList<>();
    /**
     * Set when a delete icon is pressed and cleared once the server confirms the delete.
     */
    private CourseDetailCommentResult.ResultEntity.CommentEntity selectedComment;
    /**
     * Last page number reported by the server, starting at 1. It changes when a response arrives
     * or page 1 is asked for, and updateList uses it to choose between replacing and appending
     * rows.
     */
    private int currentPage = 1;
    /**
     * Page of the last request, so that a failure knows whether the first page failed.
     */
    private int requestedPage = 1;
    /**
     * Stays 0 until a successful response sets it, so a load-more before then gives the
     * end-of-list footer status rather than another request.
     */
    private int totalPage;
    /**
     * The server's total number of comments; updateHeader blanks the score and count texts while
     * it is 0.
     */
    private int totalCount;

    /**
     * Any "comment_success" broadcast reloads from page 1, so a newly written comment and the
     * refreshed counts appear without leaving the screen.
     */
    private BroadcastReceiver commentSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadComments(1);
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_course_detail_comment;
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);

        layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        // The cast makes the fragment depend on being hosted by CourseDetailActivity, whose
        // courseId, selectedClass and courseEntity the other methods read.
        activity = ((CourseDetailActivity) getActivity());

        // The empty layout reports its clicks to this fragment, where onClick handles the reload
        // button.
        emptyLayout.setOnLayoutClickListener(this);
        star_click_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing a comment needs a selected class with isSign equal to "1"; with no class
                // loaded the user sees the loading-failed toast, and otherwise the need-to-sign
                // toast.
                if (activity.selectedClass == null) {
                    ToastUtil.showToast(R.string.loading_failed);
                } else if ("1".equals(activity.selectedClass.isSign)) {
                    UIHelper.showCommentActivity(activity, activity.courseId, activity.selectedClass.classId, "");
                } else {
                    ToastUtil.showToast(R.string.course_detail_comment_need_sign);
                }
            }
        });

        mRecyclerView.addOnScrollListener(new OnRecycleViewScrollListener() {
            @Override
            public void onLoadMore() {
                // Example: currentPage 2 and totalPage 3 set footer status 1 and ask for page 3,
                // while currentPage 3 only sets status 2.
                if (currentPage < totalPage) {
                    commentAdapter.setLoadStatus(1);
                    loadComments(currentPage + 1);
                } else {
                    commentAdapter.setLoadStatus(2);
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("comment_success");
        // The receiver is registered on the activity, not the fragment, and onDestroyView
        // unregisters it from the same activity.
        activity.registerReceiver(commentSuccessReceiver, intentFilter);

        // The adapter and its delete listener are created only once, so a repeated initData reuses
        // the rows that are already there.
        if (commentAdapter == null) {
            commentAdapter = new CourseDetailCommentAdapter();
            commentAdapter.setOnDeleteItemClickListener(new CourseDetailCommentAdapter.OnDeleteItemClickListener() {

                @Override
                public void onDeleteClick(CourseDetailCommentResult.ResultEntity.CommentEntity comment) {
                    selectedComment = comment;
                    if (selectedComment != null) {
                        // The server identifies the comment to delete by course id and the
                        // comment's planId, not by a comment id.
                        deleteComment(activity.courseId, comment.planId);
                    }
                }
            });
            mRecyclerView.setAdapter(commentAdapter);
        }

        // The first load runs after the adapter exists, because updateList writes into
        // commentAdapter.
        loadComments(1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity.unregisterReceiver(commentSuccessReceiver);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_reload:
                // The reload button restarts from page 1, which also shows the loading state
                // again.
                loadComments(1);
                break;
            default:
                break;
        }
    }

    /**
     * 分页加载评论列表.
     */
    private void loadComments(int page) {
        if (page == 1) {
            // The answer handler keys its first-page handling on currentPage.
            currentPage = 1;
            showLoadingState();
        }
        // Recorded before the request so both answers of loadHandler can tell a first-page request
        // from a load-more.
        requestedPage = page;
        // Pages are 20 comments long; the answer always goes to loadHandler.
        GN100Api.getCourseComments(page, 20, activity.courseId, loadHandler);
    }

    private void deleteComment(String courseId, String planId) {
        // The wait dialog stays up until deleteHandler hides it in either success or failure.
        DialogUtil.showWaitDialog(getActivity(), R.string.deleting, true);
        GN100Api.deleteCourseComment(courseId, planId, deleteHandler);
    }

    private void updateList() {
        // A first page without comments shows the empty state; otherwise page 1 replaces the rows
        // and later pages are appended. Example: currentPage 2 with totalPage 2 appends the rows
        // and sets footer status 2, while currentPage 1 with totalPage 3 replaces them and sets
        // -1. The header is refreshed in every case.
        if ((currentPage == 1) && ((comments == null) || (comments.isEmpty()))) {
            showEmptyState();
        } else {
            if (currentPage == 1) {
                commentAdapter.replaceItems(comments);
            } else {
                commentAdapter.addItems(comments);
            }

            if (currentPage == totalPage) {
                commentAdapter.setLoadStatus(2);
            } else {
                commentAdapter.setLoadStatus(-1);
            }
        }
        updateHeader();
    }

    public void updateHeader() {
        if (activity == null || activity.courseEntity == null) {
            return;
        }
        try {
            // The average score is rounded half up to a whole star count, so 4.5 gives 5 stars and
            // 4.4 gives 4; any exception while building or rounding it falls back to five stars.
            BigDecimal bigDecimal = new BigDecimal(activity.courseEntity.avgScore).setScale(0, BigDecimal.ROUND_HALF_UP);
            ratingBarComment.setStarLevel(bigDecimal.intValue());
        } catch (Exception e) {
            e.printStackTrace();
            ratingBarComment.setStarLevel(5);
        }
        // Example: totalCount 12 with an average of 4.5 shows "4.5分" and "12条评论".
        if (totalCount == 0) {
            tvRatingNum.setText("");
            tvCommentNum.setText("");
        } else {
            tvRatingNum.setText(activity.courseEntity.avgScore + "分");
            tvCommentNum.setText(totalCount + "条评论");
        }
    }

    private void showLoadingState() {
        // emptyLayout is null whenever the view fields are not bound, and then none of these state
        // methods changes anything.
        if (emptyLayout != null) {
            emptyLayout.setErrorType(EmptyLayout.LOADING);
            // Only the list is hidden here; the visibility of nestedScrollView is left as it was.
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    private void showErrorState() {
        if (emptyLayout != null) {
            emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
            nestedScrollView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    private void showEmptyState() {
        if (emptyLayout != null) {
            emptyLayout.setErrorType(EmptyLayout.NO_DATA);
            nestedScrollView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    private void showContentState() {
        if (emptyLayout != null) {
            emptyLayout.dismiss();
            nestedScrollView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 更新评论（分页）.
     */
    TextHttpResponseHandler loadHandler = new TextHttpResponseHandler("UTF-8") {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString,
                              Throwable throwable) {
            // Answers that arrive after the fragment is detached are ignored. Only a failed first
            // page replaces the list with the error state; a failed later page keeps the rows
            // already shown and gives footer status 5.
            if (isAdded()) {
                if (requestedPage == 1) {
                    showErrorState();
                }
                commentAdapter.setLoadStatus(5);
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            TLog.log(logTag, "success:" + responseString);
            if (!isAdded()) {
                return;
            }
            // The content state is shown before parsing, so updateList can still switch to the
            // empty state when page 1 has no comments.
            if (currentPage == 1) {
                showContentState();
            }

            CourseDetailCommentResult commentResults = StringUtil.jsonToObject(responseString, CourseDetailCommentResult.class);

            // An unusable later page fails as in onFailure. An unusable first page clears comments
            // but keeps the page counters, so updateList treats it as an empty page at the current
            // page.
            if (commentResults == null || !commentResults.OK()) {
                if (requestedPage > 1) {
                    onFailure(statusCode, headers, responseString, null);
                    return;
                }
                comments.clear();
            } else {
                if (commentResults.result != null && commentResults.result.commentList != null) {
                    CourseDetailCommentResult.ResultEntity resultEntity = commentResults.result;
                    // currentPage takes the page number sent by the server, so the next load-more
                    // asks for the page after it.
                    currentPage = Integer.valueOf(resultEntity.page);
                    totalPage = Integer.valueOf(resultEntity.totalPage);
                    totalCount = Integer.valueOf(resultEntity.total);
                    // The new list replaces comments instead of being merged with it, which is why
                    // updateList appends it to the adapter for pages after the first.
                    comments = commentResults.result.commentList;
                }
            }
            // Runs also when an OK response has no result or comment list, and then it reuses the
            // counters and comments from before.
            updateList();
        }
    };

    TextHttpResponseHandler deleteHandler = new TextHttpResponseHandler("UTF-8") {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            if (isAdded()) {
                DialogUtil.hideWaitDialog();
                TLog.log(logTag, "success:" + responseString);
                // A failing parse or a null result drops into the catch block and shows the same
                // delete-failed toast as a rejected delete.
                try {
                    Result result = StringUtil.jsonToObject(responseString, Result.class);
                    if (result.OK()) {
                        ToastUtil.showShortToast(R.string.delete_success);
                        selectedComment = null;
                        // comments holds only the last page received, so the list is reloaded.
                        loadComments(1);
                    } else {
                        ToastUtil.showShortToast(R.string.delete_failed);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showShortToast(R.string.delete_failed);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // The wait dialog is hidden on failure as well, so it never stays open after a failed
            // request.
            if (isAdded()) {
                DialogUtil.hideWaitDialog();
                ToastUtil.showShortToast(R.string.delete_failed);
            }
        }
    };

    /**
     * Lays out each comment in a row with a portrait, name, time, text, class, section and score,
     * plus a delete icon on rows the current user wrote; the deletion itself goes through
     * OnDeleteItemClickListener.
     */
    static class CourseDetailCommentAdapter extends CommonRecyclerListAdapter {
        private OnDeleteItemClickListener deleteListener;

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup group, int viewType) {
            return createCommentViewHolder(group, viewType);
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((ViewHolder) holder, position);
        }

        @Override
        protected boolean isFooterEnabled() {
            // Returning true turns on the footer of the base adapter.
            return true;
        }

        public void setOnDeleteItemClickListener(OnDeleteItemClickListener deleteListener) {
            this.deleteListener = deleteListener;
        }

        public ViewHolder createCommentViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_item_course_detail_comment, parent, false);
            return new ViewHolder(view);
        }

        public void bindViewHolder(ViewHolder holder, int position) {
            // The divider under the last comment is hidden; with 20 comments, position 19 gets
            // INVISIBLE and positions 0 to 18 get VISIBLE.
            if (position == (getDataCount() - 1)) {
                holder.hLine.setVisibility(View.INVISIBLE);
            } else {
                holder.hLine.setVisibility(View.VISIBLE);
            }
            final CourseDetailCommentResult.ResultEntity.CommentEntity comment = (CourseDetailCommentResult.ResultEntity.CommentEntity) getItem(position);
            GN100Image.loadPortrait(comment.userImage, holder.ivPortrait);
            holder.tvName.setText(comment.userName);
            holder.tvTime.setText(comment.time);
            holder.tvComment.setText(comment.content);
            // An empty className removes the class label from the layout with GONE, instead of
            // leaving a blank label.
            if (comment.className.length() > 0) {
                holder.tvCommentClass.setText(comment.className);
                holder.tvCommentClass.setVisibility(View.VISIBLE);
            } else {
                holder.tvCommentClass.setVisibility(View.GONE);
            }
            holder.tvCommentPlan.setText(comment.sectionName);
            // The score is shown with one decimal, so a score of 4 reads "4.0分".
            holder.tvCommentScore.setText(String.format("%.1f", Double.valueOf(comment.score)) + "分");
            // The delete icon appears only when the logged-in uid equals the comment's userId, for
            // example uid 42 and userId "42". The click listener is set again on every bind
            // because holders are reused for other comments.
            if (UserManager.getInstance().getUid() == Integer.valueOf(comment.userId).intValue()) {
                holder.ivDeleteComment.setVisibility(View.VISIBLE);
                holder.ivDeleteComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deleteListener != null) {
                            deleteListener.onDeleteClick(comment);
                        }
                    }
                });

            } else {
                holder.ivDeleteComment.setVisibility(View.GONE);
            }

        }

        /**
         * Holds the views of one comment row so bindViewHolder can fill them without searching the
         * row again.
         */
        static class ViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.iv_portrait)
            CircleImageView ivPortrait;
            @Bind(R.id.tv_name)
            TextView tvName;
            @Bind(R.id.tv_time)
            TextView tvTime;
            @Bind(R.id.tv_comment_score)
            TextView tvCommentScore;
            @Bind(R.id.tv_comment)
            TextView tvComment;
            @Bind(R.id.tv_comment_class)
            TextView tvCommentClass;
            @Bind(R.id.tv_comment_plan)
            TextView tvCommentPlan;
            @Bind(R.id.rl_course_detail_item)
            RelativeLayout rlCourseDetailItem;

            @Bind(R.id.iv_delete_comment)
            ImageView ivDeleteComment;

            @Bind(R.id.h_line)
            View hLine;

            public ViewHolder(View view) {
                super(view);
                // Binding in the constructor fills every field before the holder is first handed
                // to bindViewHolder.
                ButterKnife.bind(this, view);
            }

        }

        /**
         * Called with the comment whose delete icon was pressed; the fragment then sends the
         * delete request.
         */
        interface OnDeleteItemClickListener {
            void onDeleteClick(CourseDetailCommentResult.ResultEntity.CommentEntity comment);
        }
    }
}
