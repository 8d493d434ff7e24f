package com.teldeto.tianyi.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teldeto.tianyi.R;
import com.teldeto.tianyi.base.BaseFragmentActivity;

/**
 * Edits one name (nickname or real name). Saving returns the trimmed text under the extra named
 * by "result_key", with RESULT_OK.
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
                String name = etName.getText().toString().trim();
                Intent data = new Intent();
                data.putExtra(getIntent().getStringExtra("result_key"), name);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }
}
