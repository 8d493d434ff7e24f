/*
 * Screen where a user picks a chapter of a class, gives it one to five stars and writes a comment.
 * initData reads the user id and the course, class and chapter extras, then loadCommentInfo
 * fetches the chapter list. loadHandler stores that list in result, hooks the grid adapter to it
 * and picks the starting chapter. The chapter is chosen in an overlay grid that moves a highlight
 * (tempIndex) until the user confirms it into selectedIndex. The express button checks the text
 * and the chapter, then submits; on success it broadcasts "comment_success" and closes. The result
 * field is shared by the adapter, both chapter searches and submitComment.
 */
package com.teldeto.tianyi.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.UserManager;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.base.BaseFragmentActivity;
import com.teldeto.tianyi.bean.CommentGetInfoResult;
import com.teldeto.tianyi.bean.UserLevelResult;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.TDevice;
import com.teldeto.tianyi.util.ToastUtil;
import com.teldeto.tianyi.widget.CommentFiveStars;
import com.teldeto.tianyi.widget.EmptyLayout;
import com.teldeto.tianyi.widget.NoEmojiEditText;

import org.apache.http.Header;

public class CommentChaptActivity extends BaseFragmentActivity {

    /**
     * Filled from the input box when the express button is tapped, then read by submitComment.
     */
    private String commentText;

    /**
     * Stays 0 until initData reads the logged-in user's uid.
     */
    private int userId = 0;

    /**
     * Holds a grid cell's button. It is stored as the cell's tag, so a reused cell skips the
     * lookup.
     */
    static class GVHolder {

        @Bind(R.id.title)
        Button title;
        public GVHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    // chapter confirmed for the comment
    private int selectedIndex = -1;

    // chapter highlighted in the selection grid
    private int tempIndex = -1;

    // chapter chosen when the info was loaded
    private int savedIndex = -1;

    /**
     * Created on the first successful load and reused on later reloads. It reads the result field
     * directly, so it always shows the latest data.
     */
    private GVAdapter adapter;


    /**
     * Both paths dismiss the wait dialog that submitComment opened. Only a response whose OK() is
     * true closes the screen.
     */
    private TextHttpResponseHandler submitHandler = new TextHttpResponseHandler("UTF-8") {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            DialogUtil.dismissDialog();
            try {
                UserLevelResult respObj = new Gson().fromJson(responseString, UserLevelResult.class);
                if (respObj.OK()) {
                    ToastUtil.showToast("评论成功!");
                    sendCommentSuccess();
                    finish();
                } else {
                    ToastUtil.showToast(respObj.errMsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A parse error, or a null respObj that makes OK() throw, is routed to onFailure
                // so the user still sees the failure toast.
                onFailure(statusCode,headers,responseString,e);
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            DialogUtil.dismissDialog();
            ToastUtil.showToast("发表评论失败,请稍后重试");
        }
    };

    @Bind(R.id.empty_layout)
    EmptyLayout emptyLayout;

    @Bind(R.id.go_back)
    ViewGroup goBack;

    @Bind(R.id.comment_chapt_content)
    ScrollView coommentContent;

    @Bind(R.id.fivestars)
    CommentFiveStars stars;

    @Bind(R.id.comment_chapt_star_info)
    TextView comment_chapt_star_info;

    @Bind(R.id.comment_input_tv)
    NoEmojiEditText input;

    @Bind(R.id.comment_chapt_tv)
    TextView chapt_tv;

    @Bind(R.id.comment_chapt_name_tv)
    TextView chapt_name_tv;

    @Bind(R.id.comment_express_btn)
    Button express_btn;

    @Bind(R.id.comment_chapt_select_rl)
    RelativeLayout comment_chapt_select_rl;

    @Bind(R.id.select_chapt_rl)
    RelativeLayout select_chapt_rl;

    @Bind(R.id.select_chapt_opt_rl)
    RelativeLayout select_chapt_opt_rl;

    @Bind(R.id.select_chapt_cancle_tv)
    TextView select_chapt_cancle_tv;

    @Bind(R.id.select_chapt_confirm_tv)
    TextView select_chapt_confirm_tv;

    @Bind(R.id.select_chapt_gv)
    GridView select_chapt_gv;

    private String courseId;
    private int classId;
    private String chapterId;

    private CommentGetInfoResult result;

    /**
     * Type 0 marks a chapter that cannot be rated; the grid disables those buttons. For example,
     * types [0, 0, 3] give 2. Returns -1 when nothing is loaded or every chapter has type 0.
     */
    private int findFirstSelectableChapter() {
        if (result == null || result.result == null) {
            return -1;
        }
        for (int i = 0; i < result.result.size(); i++) {
            if (result.result.get(i).type != 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches sectoinName ignoring case and returns the first match, without checking the
     * chapter's type. chapter is dereferenced, so it must not be null.
     */
    private int findChapterIndex(String chapter) {
        if (result == null || result.result == null) {
            return -1;
        }
        for (int i = 0; i < result.result.size(); i++) {
            if (chapter.equalsIgnoreCase(result.result.get(i).sectoinName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Needs a loaded result and a selectedIndex other than -1, which onClick checks first. A
     * 4-star rating is sent as "4.0", and the other two scores are always sent as "5.0".
     */
    private void submitComment() {
        DialogUtil.showWaitDialog(this,"正在提交...",false);
        GN100Api.submitComment(userId,result.result.get(selectedIndex).planId,commentText, stars.getValue() + ".0","5.0","5.0",submitHandler);
    }

    private TextHttpResponseHandler loadHandler = new TextHttpResponseHandler("UTF-8") {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {

            try {
                Gson gson = new Gson();
                // The result is assigned before OK() is checked, so the field holds even a
                // rejected response.
                result = gson.fromJson(responseString, CommentGetInfoResult.class);
                if (result.OK()) {
                    emptyLayout.setVisibility(View.GONE);
                    if (adapter == null) {
                        adapter = new GVAdapter(CommentChaptActivity.this);
                    }
                    select_chapt_gv.setAdapter(adapter);
                    // With no chapter passed in, the first selectable chapter is only highlighted.
                    // selectedIndex stays -1, so the user must confirm a chapter in the grid
                    // before submitting.
                    if (chapterId.length() == 0) {
                        tempIndex = findFirstSelectableChapter();
                        savedIndex = tempIndex;
                    } else {
                        // With a chapter passed in, a match is confirmed at once. The selector row
                        // is then disabled, so the chapter cannot be changed.
                        tempIndex = findChapterIndex(chapterId);
                        savedIndex = tempIndex;
                        if (-1 != savedIndex) {
                            selectedIndex = tempIndex;
                            chapt_name_tv.setText(result.result.get(selectedIndex).sectoinName);
                        }
                        comment_chapt_select_rl.setEnabled(false);
                    }
                    // Nothing to rate: the confirm button and the selector are disabled so an
                    // index of -1 can never be confirmed, and a placeholder name is shown.
                    if (-1 == savedIndex) {
                        select_chapt_confirm_tv.setEnabled(false);
                        chapt_name_tv.setText("暂无可评价章节");
                        comment_chapt_select_rl.setEnabled(false);
                    }
                } else {
                    emptyLayout.setNoDataContent("没有请求到评论信息");
                    emptyLayout.setErrorType(EmptyLayout.NO_DATA);
                }
            } catch (Exception e) {
                e.printStackTrace();
                emptyLayout.setNoDataContent("数据异常");
                emptyLayout.setErrorType(EmptyLayout.NO_DATA);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // A network failure lets the user tap the error layout to run the whole load again.
            emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
            emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCommentInfo();
                }
            });
        }
    };

    private void loadCommentInfo() {
        // Shows the loading state before the request. courseId is parsed as an int, so a text that
        // is not a number throws NumberFormatException here.
        emptyLayout.setErrorType(EmptyLayout.LOADING);
        GN100Api.getCommentInfo(userId,Integer.valueOf(courseId).intValue(),classId,loadHandler);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment_chapt;
    }

    @Override
    public void initListeners() {
        // Every one of these clicks goes to this activity's onClick, which branches on the view
        // id.
        input.setOnClickListener(this);
        goBack.setOnClickListener(this);
        express_btn.setOnClickListener(this);
        select_chapt_cancle_tv.setOnClickListener(this);
        select_chapt_confirm_tv.setOnClickListener(this);
        comment_chapt_select_rl.setOnClickListener(this);

        stars.setOnStarChangeListener(new CommentFiveStars.StarChangeListener() {
            @Override
            public void onStarChange(int star) {
                // Stars 1 to 4 each have their own prompt. Any other value, 5 included, falls to
                // the five-star prompt.
                switch (star) {
                    case 1:
                        comment_chapt_star_info.setText(R.string.comment_star_1_promat);
                        break;
                    case 2:
                        comment_chapt_star_info.setText(R.string.comment_star_2_promat);
                        break;
                    case 3:
                        comment_chapt_star_info.setText(R.string.comment_star_3_promat);
                        break;
                    case 4:
                        comment_chapt_star_info.setText(R.string.comment_star_4_promat);
                        break;
                    default:
                        comment_chapt_star_info.setText(R.string.comment_star_5_promat);
                        break;
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // readUser() is dereferenced, so a user must already be stored. The extras bundle must
        // also be present for the three reads below.
        userId = UserManager.getInstance().readUser().uid;
        courseId = getIntent().getExtras().getString("EXTRA_KEY_COURSE_ID");
        classId = getIntent().getExtras().getInt("EXTRA_KEY_CLASS_ID");
        chapterId = getIntent().getExtras().getString("EXTRA_KEY_CHAPTER_ID");
        chapt_tv.setText(getString(R.string.comment_chapt));
        loadCommentInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back:
                finish();
                break;
            case R.id.comment_input_tv:
                // Tapping the input box closes the chapter overlay if it is open.
                select_chapt_rl.setVisibility(View.GONE);
                break;
            case R.id.comment_chapt_select_rl:
                select_chapt_rl.setVisibility(View.VISIBLE);
                // Hides the keyboard so that it does not cover the overlay grid.
                TDevice.hideSoftKeyboard(input);
                break;
            case R.id.comment_express_btn:
                commentText = input.getText().toString();
                // The checks run in order: empty text, then too short, then no chapter. Only the
                // first failing check shows a toast. For example, "很好" has length 2 and stops at
                // the length check.
                if (TextUtils.isEmpty(commentText)) {
                    ToastUtil.showPromptToast("评价内容不能为空");
                    break;
                }

                if (commentText.length() < 4) {
                    ToastUtil.showPromptToast("最少输入4个字哦～");
                    break;
                }

                if (-1 == selectedIndex) {
                    ToastUtil.showPromptToast("请选择要评价的章节");
                    break;
                }

                submitComment();

                break;

            case R.id.select_chapt_cancle_tv:
                select_chapt_rl.setVisibility(View.GONE);
                // Cancel throws away the highlight. It returns to the confirmed chapter, or to the
                // first selectable one if none is confirmed, and redraws the grid to match.
                tempIndex = selectedIndex;
                if (-1 == tempIndex) {
                    tempIndex = findFirstSelectableChapter();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;

            case R.id.select_chapt_confirm_tv:
                select_chapt_rl.setVisibility(View.GONE);
                // Commits the highlighted chapter and shows its name in the selector row.
                selectedIndex = tempIndex;
                chapt_name_tv.setText(result.result.get(selectedIndex).sectoinName);
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the open overlay first and only leaves the screen on the next press.
        if (select_chapt_rl.getVisibility() == View.VISIBLE) {
            select_chapt_rl.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    private void sendCommentSuccess() {
        // Sends a broadcast with the action "comment_success" and no extras, so other components
        // can react to the new comment.
        Intent intent = new Intent("comment_success");
        sendBroadcast(intent);
    }

    /**
     * Every count and item comes straight from result.result, so the adapter must only be attached
     * after a load has filled it.
     */
    private class GVAdapter extends BaseAdapter {

        private Context context;

        public GVAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return result.result.size();
        }

        /**
         * Each position has its own view type. The list then only hands back a recycled cell for
         * the same position, which is why the title text is set only when a cell is inflated.
         */
        @Override
        public int getItemViewType(int i) {
            return i;
        }

        @Override
        public int getViewTypeCount() {
            return result.result.size();
        }

        @Override
        public Object getItem(int i) {
            return result.result.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup viewGroup) {
            CommentGetInfoResult.DataEntity data = (CommentGetInfoResult.DataEntity)getItem(position);
            GVHolder holder;
            // The title is set only when a cell is first inflated. A reused cell keeps its text,
            // which still fits because of the one-type-per-position rule above.
            if (contentView == null) {
                contentView = View.inflate(context, R.layout.list_item_select_chaper,null);
                holder = new GVHolder(contentView);
                holder.title.setText(data.sectoinName);
                contentView.setTag(holder);
            } else {
                holder = (GVHolder)contentView.getTag();
            }
            // Type 0 chapters are shown but cannot be tapped, the same rule used by
            // findFirstSelectableChapter.
            if (data.type == 0) {
                holder.title.setEnabled(false);
            } else {
                holder.title.setEnabled(true);
            }
            final GVHolder clickHolder = holder;
            // Tapping a cell moves the highlight to its position and redraws the grid. The check
            // below then clears the highlight on the cell that had it before.
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickHolder.title.setSelected(true);
                    tempIndex = position;
                    notifyDataSetChanged();
                }
            });

            // The selected state is worked out again from tempIndex each time a cell is drawn, so
            // only one cell is ever highlighted.
            if (position == tempIndex) {
                holder.title.setSelected(true);
            } else {
                holder.title.setSelected(false);
            }
            return contentView;
        }
    }
}
