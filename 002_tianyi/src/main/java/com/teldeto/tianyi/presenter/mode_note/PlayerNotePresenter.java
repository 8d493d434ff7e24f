/*
 * Loads and deletes the notes of a plan for an IPlayerNoteView. loadNotes does the first fetch and
 * loadNoteList refreshes with a video status; each uses its own handler, which maps the reply to
 * that path's shown, empty or failed view callback. Deleting takes two steps: confirmDeleteNote
 * stores the item in pendingItem and shows a confirm dialog, and only the dialog's confirm button
 * sends the request. deleteHandler then removes pendingItem from the view on success.
 */
package com.teldeto.tianyi.presenter.mode_note;

import android.content.DialogInterface;

import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.bean.Result;
import com.teldeto.tianyi.bean.mode_note.PlayerNoteListResult;
import com.teldeto.tianyi.ui.mode_note.IPlayerNoteView;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.StringUtil;
import com.teldeto.tianyi.util.TLog;

import org.apache.http.Header;

/** 课程详情中与笔记相关的代理器 */
public class PlayerNotePresenter implements IPlayerNotePresenter {

    private static final String TAG = PlayerNotePresenter.class.getCanonicalName();
    private IPlayerNoteView view;


    public PlayerNotePresenter(IPlayerNoteView view) {
        this.view = view;
    }

    /** 加载笔记列表，用于弹出笔记时，刷新列表的操作 */
    @Override
    public void loadNoteList(String planId, String videoStatus) {
        // The view is told the refresh has started before the request goes out, so it can show
        // progress until one of refreshHandler's callbacks fires.
        view.onStartRefreshNotes();
        GN100Api.refreshPlayerNotes(planId, videoStatus, refreshHandler);
    }

    /** 加载笔记列表，用于页面弹出笔记后，首页请求 */
    @Override
    public void loadNotes(String planId) {
        view.onStartLoadNotes();
        GN100Api.getPlayerNotes(planId, listHandler);
    }

    private TextHttpResponseHandler refreshHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            TLog.log(TAG, responseString);
            PlayerNoteListResult result = StringUtil.jsonToObject(responseString, PlayerNoteListResult.class);
            // A reply that cannot be parsed or is not OK is shown as an empty refresh, the same as
            // a null or empty item list; only a transport failure reaches onRefreshNotesFailed.
            if (result != null && result.OK()) {
                if (result.result.items != null && !result.result.items.isEmpty()) {
                    view.showRefreshedNotes(result.result.items);
                } else {
                    view.showRefreshEmpty();
                }
            } else {
                view.showRefreshEmpty();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            view.onRefreshNotesFailed();
        }
    };
    private TextHttpResponseHandler listHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            TLog.log(TAG, responseString);
            PlayerNoteListResult result = StringUtil.jsonToObject(responseString, PlayerNoteListResult.class);
            // As with refresh: a bad reply and an empty list both end in showNotesEmpty, so the
            // view cannot tell them apart.
            if (result != null && result.OK()) {
                if (result.result.items != null && !result.result.items.isEmpty()) {
                    view.showNotes(result.result.items);
                } else {
                    view.showNotesEmpty();
                }
            } else {
                view.showNotesEmpty();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            view.onLoadNotesFailed();
        }
    };

    /** 等待删除的条目 */
    private PlayerNoteListResult.ResultEntity.ItemsEntity pendingItem;

    /** 删除笔记的响应处理 */
    private TextHttpResponseHandler deleteHandler = new TextHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // The wait dialog opened on confirm is closed first, whichever way the result goes.
            view.hideWaitDialog();
            Result result = StringUtil.jsonToObject(responseString, Result.class);
            if (result != null && result.OK()) {
                view.showMessage("删除成功");
                // Removes whatever pendingItem holds when the reply arrives, which is the item
                // from the latest confirmDeleteNote call.
                view.removeNote(pendingItem);
            } else {
                view.showMessage("删除失败");
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            view.hideWaitDialog();
            view.showMessage("删除失败");
        }
    };

    @Override
    public void confirmDeleteNote(final PlayerNoteListResult.ResultEntity.ItemsEntity item) {
        // A null item does nothing: no dialog is shown and pendingItem keeps its old value.
        if (item != null) {
            pendingItem = item;
            // 弹出确认删除
            DialogUtil.showConfirmDialog(view.getContext(), null, "确认删除", "确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    view.showWaitDialog("正在删除...");
                    // Runs only when the user presses confirm, and sends the captured item's
                    // planId, status and id.
                    GN100Api.deletePlayerNote(item.planId, item.status, item.id, deleteHandler);
                }
            });
        }
    }
}
