/*
 * Takes a search keyword and opens SearchResultActivity with it, keeping a clear icon in step with
 * the text. Clicks on the search, clear and back views all go through onClick. One keyword, typed
 * while a particular account is logged in, opens a dialog instead. That dialog hands a set of
 * server addresses to ApiHttpClient.
 */
package com.teldeto.tianyi.ui;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.teldeto.tianyi.R;
import com.teldeto.tianyi.UserManager;
import com.teldeto.tianyi.api.ApiHttpClient;
import com.teldeto.tianyi.base.BaseActivity;
import com.teldeto.tianyi.util.SimpleTextWatcher;

public class SearchActivity extends BaseActivity {

    @Bind(R.id.tv_search)
    TextView tvSearch;
    @Bind(R.id.et_search)
    EditText etSearch;
    @Bind(R.id.iv_search_clean)
    ImageView searchClean;
    @Bind(R.id.go_back)
    RelativeLayout goBack;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                search();
                break;
            case R.id.iv_search_clean:
                // Clearing the text fires the text watcher, which hides the clear icon again.
                etSearch.getText().clear();
                break;
            case R.id.go_back:
                finish();
                break;

        }

    }

    private void search() {
        String keyword = etSearch.getText().toString();
        // a special keyword typed by one account opens the server switch dialog
        if (keyword.equals("张三最帅") && UserManager.getInstance().readUser() != null && "13800000000".equals(UserManager.getInstance().readUser().mobile)) {
            showNetworkConfigDialog();
        } else {
            Intent intent = new Intent(this, SearchResultActivity.class);
            // The keyword is passed as typed, untrimmed and possibly empty, under the "keywords"
            // extra.
            intent.putExtra("keywords", keyword);
            startActivity(intent);
            // Finishing here means pressing back on the results page skips the search screen.
            finish();
        }
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initListeners() {
        // All three views route their clicks to this activity's onClick, and the two listeners
        // below drive the clear icon.
        tvSearch.setOnClickListener(this);
        searchClean.setOnClickListener(this);
        goBack.setOnClickListener(this);

        etSearch.addTextChangedListener(textWatcher);
        etSearch.setOnFocusChangeListener(focusListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The icon shows only while the field is focused and holds text, so losing focus hides
            // it even when text remains.
            if (searchClean != null) {
                searchClean
                        .setVisibility((hasFocus && !TextUtils.isEmpty(etSearch
                                .getText().toString())) ? View.VISIBLE
                                : View.INVISIBLE);
            }
        }
    };

    private final TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            super.onTextChanged(s, start, before, count);
            // Typing ignores focus: any non-empty text shows the icon, and empty text hides it.
            searchClean.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE
                    : View.VISIBLE);
        }
    };


    private void showNetworkConfigDialog() {
        // A new dialog is inflated from view_network_config on every call.
        final Dialog dialog = new Dialog(this);
        View view = View.inflate(this, R.layout.view_network_config, null);
        Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
        final EditText et_oid = (EditText) view.findViewById(R.id.et_oid);
        final CheckBox checkBox1 = (CheckBox) view.findViewById(R.id.checkBox1);
        final CheckBox checkBox2 = (CheckBox) view.findViewById(R.id.checkBox2);
        final CheckBox checkBox3 = (CheckBox) view.findViewById(R.id.checkBox3);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slots 0 to 5 hold the chosen set's endpoint, scheme and host strings, and slot 6
                // holds the trimmed et_oid text.
                String[] strings = new String[7];
                // The boxes are tested in order, so the first checked one wins; if none is
                // checked, all seven slots stay null.
                if (checkBox1.isChecked()) {
                    strings[0] = "https://f.service.example/";
                    strings[1] = "https://upload.app.example/upload";
                    strings[2] = "https://hls.app.example/";
                    strings[3] = "https://";
                    strings[4] = "www.app.example";
                    strings[5] = "ws://message.app.example/msg/ws";
                    strings[6] = et_oid.getText().toString().trim();
                } else if (checkBox2.isChecked()) {
                    strings[0] = "http://testf.service.example/";
                    strings[1] = "http://203.0.113.10/upload";
                    strings[2] = "http://203.0.113.10/";
                    strings[3] = "http://";
                    strings[4] = "test.service.example";
                    strings[5] = "ws://www.app.example:8001/msg/ws";
                    strings[6] = et_oid.getText().toString().trim();
                } else if (checkBox3.isChecked()) {
                    strings[0] = "http://devf.service.example/";
                    strings[1] = "http://192.168.0.45/upload.php";
                    strings[2] = "http://devplay.service.example/";
                    strings[3] = "http://";
                    strings[4] = "dev.service.example";
                    strings[5] = "ws://www.app.example:8001/msg/ws";
                    strings[6] = et_oid.getText().toString().trim();
                }
                // The array is handed over and the dialog closed whichever branch ran.
                ApiHttpClient.setServerConfig(strings);
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }
}
