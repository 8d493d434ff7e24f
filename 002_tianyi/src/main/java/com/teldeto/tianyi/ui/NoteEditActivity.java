/*
 * Edits one note and submits it to the server. initView reads the note id, plan id and current
 * text from the launching intent, and initData puts that text in the editor. The save button sends
 * the trimmed text and the user id through GN100Api. The shared response handler closes the
 * progress dialog and, on result code 0, returns RESULT_OK and finishes.
 */
package com.teldeto.tianyi.ui;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Bind;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.UserManager;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.base.BaseFragmentActivity;
import com.teldeto.tianyi.bean.Result;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.TDevice;
import com.teldeto.tianyi.util.ToastUtil;
import com.teldeto.tianyi.widget.NoEmojiEditText;

import org.apache.http.Header;

public class NoteEditActivity extends BaseFragmentActivity {

    @Bind(R.id.rl_back)
    RelativeLayout rl_back;
    @Bind(R.id.et_put_homework)
    NoEmojiEditText et_put_homework;
    @Bind(R.id.rl_save)
    RelativeLayout rl_save;
    /**
     * Filled from intent extras in initView; saveNote overwrites noteContent with the edited text.
     */
    private String noteId, planId, noteContent;
    private int userId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_note_edit;
    }

    @Override
    public void initView() {
        super.initView();
        userId = UserManager.getInstance().getUid();
        noteId = getIntent().getStringExtra("note_id_key");
        planId = getIntent().getStringExtra("plan_id_key");
        noteContent = getIntent().getStringExtra("note_content_key");
        rl_back.setOnClickListener(this);
        rl_save.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        et_put_homework.setText(noteContent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_save:
                saveNote();
                break;
        }
    }

    private void saveNote() {

        // With no network only an error toast is shown and no request is made.
        if (TDevice.isNetworkAvailable()) {
            noteContent = et_put_homework.getText().toString().trim();
            // Trimmed text that is empty is replaced by a fixed default string, so a blank note is
            // never sent.
            if (noteContent.equals("")) {
                noteContent = "重点";
            }
            GN100Api.updateNote(planId, noteId, noteContent,
                    String.valueOf(userId), responseHandler);
            // The progress dialog opens after the request is started, and both callbacks of
            // responseHandler dismiss it.
            DialogUtil.showProgressDialog(this, R.string.progress_put, false);
        } else {
            ToastUtil.showErrorToast("网络偷懒了，亲");
        }
    }

    private TextHttpResponseHandler responseHandler = new TextHttpResponseHandler("UTF-8") {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            DialogUtil.dismissProgressDialog();
            ToastUtil.showErrorToast("提交失败，请重试");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String respose) {

            DialogUtil.dismissProgressDialog();
            try {
                // A body that is not valid JSON throws into the catch below, and an empty body
                // gives a null result whose field access also ends there, showing the failure
                // toast.
                Result result = new Gson().fromJson(respose, Result.class);
                if (result.code == 0) {
                    ToastUtil.showToast("更新成功");
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }
                // Code 2054 shows the length-limit message and keeps the editor open; any other
                // non-zero code shows nothing.
                if (result.code == 2054) {
                    ToastUtil.showErrorToast("笔记不能超过100汉字");
                }

            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showErrorToast("提交失败，请重试");
            }
        }

    };

}
