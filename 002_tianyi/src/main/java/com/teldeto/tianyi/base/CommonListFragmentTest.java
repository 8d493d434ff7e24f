/*
 * A minimal CommonListFragment subclass that loads course comments page by page through GN100Api
 * and shows each row only as "item N". Refresh timing is off, but saving parsed pages is on, and
 * neither a header nor a loading view is used.
 */
package com.teldeto.tianyi.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.bean.CourseDetailCommentResult;
import com.teldeto.tianyi.bean.ListEntity;
import com.teldeto.tianyi.util.StringUtil;
import com.teldeto.tianyi.util.TLog;

import java.util.ArrayList;
import java.util.List;

public class CommonListFragmentTest extends CommonListFragment<CourseDetailCommentResult.ResultEntity.CommentEntity> {
    private static final String TAG = CommonListFragmentTest.class.getCanonicalName();

    private MyAdatper myAdapter;

    @Override
    protected boolean isCacheEnabled() {
        // With this false, no refresh time is recorded and onResume never refreshes by age; pages
        // are still saved because isSaveCacheEnabled is true, so shouldUseCache can still find
        // them.
        return false;
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return true;
    }

    @Override
    protected boolean isEmptyErrorEnabled() {
        return false;
    }

    @Override
    protected boolean isLoadingViewEnabled() {
        return false;
    }

    @Override
    protected boolean isSaveCacheEnabled() {
        return true;
    }

    @Override
    protected String getCacheKeyPrefix() {
        return "test_";
    }

    @Override
    protected CommonListAdapter<CourseDetailCommentResult.ResultEntity.CommentEntity> createAdapter() {
        myAdapter = new MyAdatper();
        return myAdapter;
    }

    @Override
    protected void requestData() {
        // Requests 30 items per page, while getPageSize keeps its default of 20. A page of 25
        // therefore counts as full (state -1), and only a page shorter than 20 ends paging.
        GN100Api.getCourseComments(pageIndex, 30, "2970", responseHandler);
    }

    @Override
    protected ListEntity<CourseDetailCommentResult.ResultEntity.CommentEntity> parseList(String responseString) throws Exception {
        TLog.log(TAG, responseString);
        CourseDetailCommentResult result = StringUtil.parseObject(responseString, CourseDetailCommentResult.class);
        List<CourseDetailCommentResult.ResultEntity.CommentEntity> theList = new ArrayList<>();

        // A response that is not OK yields an empty list, not an exception, so it is shown as an
        // empty page instead of falling back to the cache.
        if (result.OK()) {
            if (result.result != null && result.result.commentList != null) {
                theList = result.result.commentList;
            }
        } else {
            theList.clear();
        }
        CourseDetailCommentResult.CourseDetailCommentListEntity listEntity = new CourseDetailCommentResult.CourseDetailCommentListEntity();
        listEntity.setList(theList);
        return listEntity;
    }

    static class ViewHolder {
        @Bind(android.R.id.text1)
        TextView text1;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    static class MyAdatper extends CommonListAdapter<CourseDetailCommentResult.ResultEntity.CommentEntity> {

        @Override
        protected boolean isLoadMoreEnabled() {
            return true;
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled view is reused only when its tag is a ViewHolder; any other view is
            // replaced by a new simple_list_item_1 row.
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
                convertView = View.inflate(parent.getContext(), android.R.layout.simple_list_item_1, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Only the position is shown; the comment entity itself is not read.
            viewHolder.text1.setText("item " + position);

            return convertView;
        }
    }
}
