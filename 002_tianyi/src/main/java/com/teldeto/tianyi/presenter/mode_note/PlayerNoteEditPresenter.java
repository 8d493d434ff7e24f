/*
 * Saves a note for a plan by sending it to GN100Api as either a new note or an update to an
 * existing one. saveNote checks the length, then picks one of two requests that share a single
 * response handler. That handler reads the updating flag, set just before each request, to pick
 * its messages and to decide whether to pass back a server-assigned id. A separate TextWatcher
 * counts GBK bytes on each edit and puts back the previous text once the count goes over 100.
 */
package com.teldeto.tianyi.presenter.mode_note;

import android.text.Editable;
import android.text.TextWatcher;

import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.UserManager;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.bean.mode_note.PlayerNoteAddResult;
import com.teldeto.tianyi.bean.mode_note.PlayerNoteListResult;
import com.teldeto.tianyi.ui.mode_note.IPlayerNoteEditView;
import com.teldeto.tianyi.util.StringUtil;
import com.teldeto.tianyi.util.TLog;
import com.teldeto.tianyi.util.ToastUtil;

import org.apache.http.Header;

/** 创建/编辑一条笔记 */
public class PlayerNoteEditPresenter implements IPlayerNoteEditPresenter {

    private static final String TAG = PlayerNoteEditPresenter.class.getCanonicalName();

    public PlayerNoteEditPresenter(IPlayerNoteEditView view) {
        this.view = view;
    }
    private IPlayerNoteEditView view;

    @Override
    public void saveNote(PlayerNoteListResult.ResultEntity.ItemsEntity itemsEntity, boolean isUpdateNote) {
        // content must be non-null, since isValidLength calls length() on it; an over-long note
        // sends no request at all.
        if (!isValidLength(itemsEntity.content)) {
            return;
        }
        if (isUpdateNote) {
            updateNote(itemsEntity.planId, itemsEntity.videoStatus, itemsEntity.content, itemsEntity.playTimeTmp, itemsEntity.id);
        } else {
            // Only new notes get the current user's id filled in; an update keeps whatever userId
            // the entity already has.
            itemsEntity.userId = String.valueOf(UserManager.getInstance().getUid());
            saveNewNote(itemsEntity.planId, itemsEntity.videoStatus, itemsEntity.content, itemsEntity.playTimeTmp);
        }
    }

    public void saveNewNote(String planId, String videoStatus, String content, String playTimeTmp) {
        // The flag is set before the request so the shared responseHandler knows it is answering
        // an add; a later save started before this response arrives overwrites it.
        updating = false;
        view.showWaitDialog("正在保存...");
        GN100Api.addPlayerNote(planId, videoStatus, content, playTimeTmp, responseHandler);
    }

    public void updateNote(String planId, String videoStatus, String content, String playTimeTmp, String noteId) {
        updating = true;
        view.showWaitDialog("正在保存...");
        GN100Api.updatePlayerNote(planId, videoStatus, content, playTimeTmp, noteId, responseHandler);
    }

    /**
     * One handler serves both add and update, so every message it shows depends on the updating
     * flag at the moment the response comes back.
     */
    private TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            TLog.log(TAG, responseString);
            view.hideWaitDialog();
            PlayerNoteAddResult result = StringUtil.jsonToObject(responseString, PlayerNoteAddResult.class);
            if (result != null && result.OK()) {
                view.showSuccessMessage(updating ? "更新成功" : "添加成功");
                // Only an add returns a fresh noteId; an update already has its id and leaves the
                // view's id unchanged.
                if(!updating) {
                    view.setNoteId(result.result.noteId);
                }
                view.onNoteSaved();
            } else {
                view.showErrorMessage(updating ? "更新失败" : "添加失败");
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            view.hideWaitDialog();
            if (throwable != null) {
                String error = throwable.getMessage();
                if (error != null) {
                    // Network failures are recognised by the exception message text; they get the
                    // no-internet toast and skip the generic failure message.
                    if (error.contains("UnknownHostException")
                            || error.contains("TimeoutException") || error.contains("SocketTimeoutException")) {
                        view.showToast(R.string.tip_no_internet);
                        return;
                    }
                }
            }
            view.showErrorMessage(updating?"更新失败":"添加失败");
        }
    };
    /** 是否在更新笔记 */
    private boolean updating;

    /** 检查文本长度是否合法 */
    public boolean isValidLength(String content) {
        // Counts Java chars, not the GBK bytes used by the watcher: 100 chars passes, 101 shows
        // the toast and blocks the save.
        if (content.length() <= 100) {
            return true;
        } else {
            ToastUtil.showShortToast("超出字数限制");
            return false;
        }
    }

    private int byteLength;
    private String lastText;
    @Override
    public TextWatcher getTextWatcher() {
        return textWatcher;
    }
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Snapshot of the text before the edit, used by afterTextChanged to undo an edit that
            // goes over the limit.
            lastText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                // In GBK a Chinese character takes 2 bytes and ASCII takes 1, so 50 Chinese
                // characters already show 100/100; an encoding error resets the count to 0.
                byteLength = String.valueOf(s).getBytes("GBK").length;
            } catch (Exception e) {
                byteLength = 0;
            }
            view.setWordCount(byteLength + "/100");
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Relies on onTextChanged having just updated byteLength for this same edit; for
            // example 101 bytes brings back lastText.
            if (byteLength > 100) {
                view.restoreText(lastText);
            }
        }
    };
}
