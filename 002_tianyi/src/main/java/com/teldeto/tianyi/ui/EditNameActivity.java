/*
 * Shows the incoming name in an editor titled by the caller and, on save, sends it to the server
 * as either the nickname or the real name. The reply decides the result: only a reply with code 0
 * sets RESULT_OK together with the name, under the key the caller chose.
 */
package com.teldeto.tianyi.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teldeto.tianyi.R;
import com.teldeto.tianyi.UserManager;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.base.BaseFragmentActivity;
import com.teldeto.tianyi.base.BaseStudentJsonHttpResponseHandler;
import com.teldeto.tianyi.bean.SetStudnetParams;
import com.teldeto.tianyi.util.DialogUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Edits one name (nickname or real name). Saving sends the trimmed text to the server and, once
 * the server took it, returns it under the extra named by "result_key", with RESULT_OK.
 */
public class EditNameActivity extends BaseFragmentActivity {

    private EditText etName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_name;
    }

    @Override
    public void initView() {
        super.initView();
        etName = (EditText) findViewById(R.id.et_name);
        ((TextView) findViewById(R.id.tv_center)).setText(getIntent().getStringExtra("title"));
        etName.setText(getIntent().getStringExtra("name"));
        // The cursor goes after the last character, for example to 4 for a four-character name, so
        // typing appends.
        etName.setSelection(etName.getText().length());
        findViewById(R.id.go_back).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back:
                finish();
                break;
            case R.id.tv_save:
                // Leading and trailing spaces are dropped, and an all-blank entry is sent as an
                // empty string.
                String name = etName.getText().toString().trim();
                // The key chooses both the extra the name comes back under and the field sent.
                // "nick_name_key" fills nickName; any other key, or none at all, fills realName.
                String resultKey = getIntent().getStringExtra("result_key");
                final Intent data = new Intent();
                data.putExtra(resultKey, name);
                SetStudnetParams.Params params = new SetStudnetParams.Params();
                params.uid = String.valueOf(UserManager.getInstance().getUid());
                if ("nick_name_key".equals(resultKey)) {
                    params.nickName = name;
                } else {
                    params.realName = name;
                }
                DialogUtil.showProgressDialog(this, R.string.submitting, true);
                GN100Api.setStudentInfo(params, new BaseStudentJsonHttpResponseHandler(this) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // A reply without a code reads as -1 and sets no result.
                        if (response.optInt("code", -1) == 0) {
                            setResult(RESULT_OK, data);
                        }
                        // The result is set before the base handler runs, so it is already in
                        // place whatever that handler does next.
                        super.onSuccess(statusCode, headers, response);
                    }
                });
                break;
        }
    }
}
