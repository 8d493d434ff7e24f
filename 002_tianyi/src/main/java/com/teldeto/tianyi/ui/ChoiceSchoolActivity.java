/*
 * Lets the user pick a school from a list fetched for the address id passed in the intent,
 * switching between a primary tab and a middle tab. requestSchoolList sends the request, and
 * listResponseHandler passes the JSON to loadSchools. loadSchools fills schools, sets the adapter,
 * builds a map from each pinyin initial to its first list position, and hooks the quick index bar
 * to that map. Tapping a name stores its name and id and calls submitStudentSchool; on success,
 * confirmSchool broadcasts the choice and closes the screen. Tab clicks swap schools, rebuild the
 * index and set schoolType, and they depend on a load having finished first.
 */
package com.teldeto.tianyi.ui;

import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.UserManager;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.base.BaseFragmentActivity;
import com.teldeto.tianyi.base.BaseStudentJsonHttpResponseHandler;
import com.teldeto.tianyi.bean.SchoolList;
import com.teldeto.tianyi.bean.SetStudnetParams;
import com.teldeto.tianyi.util.SendBroadcastUtils;
import com.teldeto.tianyi.widget.EmptyLayout;
import com.teldeto.tianyi.widget.QuickIndexBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.github.stuxuhai.jpinyin.PinyinHelper;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 选择学校
 */
public class ChoiceSchoolActivity extends BaseFragmentActivity {

    @Bind(R.id.go_back)
    RelativeLayout go_back;
    @Bind(R.id.tv_Primary)
    TextView tv_Primary;
    @Bind(R.id.tv_middle_school)
    TextView tv_middle_school;
    @Bind(R.id.lv_school_list)
    ListView lv_school;
    @Bind(R.id.empty_layout)
    EmptyLayout empty;
    @Bind(R.id.tv_index)
    TextView index_tx;

    /**
     * The TreeMap keeps its keys sorted, so toString lists the letters in order. Each key is an
     * uppercase initial, mapped to the index in schools of the first school with that initial.
     */
    private Map<String, Integer> letterPositions = new TreeMap<String, Integer>();
    /**
     * When true, initPinyinIndex does nothing, so tab switches must reset it before they rebuild
     * the index.
     */
    private boolean indexInitialized;
    private SchoolList schoolListData;
    private List<SchoolList.DataEntity.School> schools;//目前看到的学校列表
    private String selectedSchoolName;//确认时随广播发出
    private String selectedSchoolId;//用作保存时的参数
    private String city; //确认时随广播发出
    private String schoolType = "1";//默认1小学，6中学,用作保存时参数
    private String addressId;//用作拉取学校列表参数，保存信息时参数

    /**
     * hideIndexTask is the pending task that hides the centered letter, and indexHandler is the
     * handler it was posted on; onStop clears both.
     */
    private Runnable hideIndexTask;
    private Handler indexHandler;

    private BaseStudentJsonHttpResponseHandler submitResponseHandler = new BaseStudentJsonHttpResponseHandler(this);
    private MyAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choice_school;
    }

    @Override
    public void initViews() {
        super.initViews();
        go_back.setOnClickListener(this);
        tv_Primary.setOnClickListener(this);
        tv_middle_school.setOnClickListener(this);
        city = getIntent().getStringExtra("city");
        addressId = getIntent().getStringExtra("address_id");
    }

    @Override
    public void initData() {
        super.initData();
        // Highlights the primary tab before any data arrives, which matches the default schoolType
        // "1" and the primary list that loadSchools shows first.
        selectPrimaryTab();
        requestSchoolList();
    }

    public void loadSchools(String listStr) {
        // Bad JSON makes this throw; onSuccess catches the exception and turns it into the error
        // page.
        schoolListData = new Gson().fromJson(listStr, SchoolList.class);
        schools = schoolListData.result.data.primary;
        // Replacing null with an empty list keeps getCount and the index loop working when a type
        // has no schools.
        if (schools == null) {
            schools = new ArrayList<SchoolList.DataEntity.School>();
        }
        adapter = new MyAdapter();
        lv_school.setAdapter(adapter);
        initPinyinIndex();
        final QuickIndexBar quickbar = (QuickIndexBar) findViewById(R.id.tv_quick);
        // Moves the list to the first school whose initial matches the letter touched on the index
        // bar.
        quickbar.setOnLetterUodate(new QuickIndexBar.OnLetterUpdateListener() {

            @Override
            public void onLetterUpdate(String letter) {
                //显示首字母
                showIndexLetter(letter);
                //通过letter，查找到list列表对应的position，调用setSelect方法
                if (letterPositions.get(letter) == null) {
                    // If no school starts with the letter, later letters are tried up to Z. For
                    // example, "D" with only C=2 and F=5 present tries E, then F, and jumps to
                    // position 5. If no later letter exists, the list stays where it is.
                    for (char c = letter.charAt(0); c <= 'Z'; c++) {
                        if (letterPositions.get(c + "") != null) {
                            lv_school.setSelection(letterPositions.get(c + ""));
                            return;
                        }
                    }
                } else {
                    lv_school.setSelection(letterPositions.get(letter));
                }
            }
        });
    }

    /**
     * 初始化拼音首字母搜索
     */
    public void initPinyinIndex() {
        if (!indexInitialized) {
            for (int i = 0; i < schools.size(); i++) {
                // Only the first character of each name is indexed; an empty name makes substring
                // throw.
                String item = schools.get(i).name.substring(0, 1);
                String pinyin = PinyinHelper.getShortPinyin(item);
                // The test searches the map's text form, such as "{B=0}", so a letter already
                // stored is skipped. For example, 北京一小, 北大附小 and 朝阳小学 give B=0 and C=2.
                if (!letterPositions.toString().contains(pinyin.toUpperCase())) {
                    letterPositions.put(pinyin.toUpperCase(), i);
                }
            }
            indexInitialized = true;
        }
    }

    /**
     * 在布局中间显示首字母
     *
     * @param letter 首字母
     */
    public void showIndexLetter(String letter) {

        // Cancelling the earlier hide task keeps the letter visible until one second after the
        // latest update, not the first.
        if (hideIndexTask != null)
            indexHandler.removeCallbacks(hideIndexTask);
        index_tx.setVisibility(View.VISIBLE);
        index_tx.setText(letter);
        hideIndexTask = new Runnable() {

            @Override
            public void run() {
                index_tx.setVisibility(View.GONE);
            }
        };

        // A new Handler is made on each call, bound to the calling thread's looper.
        indexHandler = new Handler();
        indexHandler.postDelayed(hideIndexTask, 1000);
    }

    public class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return schools.size();
        }

        @Override
        public Object getItem(int i) {
            return schools.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Rows report as disabled, so the ListView's own row clicks do nothing; choosing a school
         * goes through the name view's listener below.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(ChoiceSchoolActivity.this, R.layout.list_item_school, null);
                holder = new ViewHolder();
                holder.indexView = (TextView) convertView.findViewById(R.id.tv_index);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_item_school);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A row shows its letter header only when its initial differs from the previous row's,
            // or when it is the first row. nextPinyin serves only as the flag for this, so headers
            // group correctly only if schools are ordered by initial.
            String item = schools.get(position).name.substring(0, 1);
            String pinyin = PinyinHelper.getShortPinyin(item);
            String nextPinyin = null;
            if (position != 0) {
                String prevPinyin = PinyinHelper.getShortPinyin(schools.get(position - 1).name.substring(0, 1));
                if (!TextUtils.equals(prevPinyin, pinyin)) {
                    nextPinyin = pinyin;
                } else {
                    nextPinyin = null;
                }
            } else {
                nextPinyin = pinyin;
            }
            // The text is set even when the header is hidden, so a recycled view never shows a
            // stale letter once it becomes visible.
            holder.indexView.setText(pinyin.toUpperCase());
            if (nextPinyin != null) {
                holder.indexView.setVisibility(View.VISIBLE);
            } else {
                holder.indexView.setVisibility(View.GONE);
            }
            holder.nameView.setText(schools.get(position).name);
            // The listener is attached again on every call because recycled views are reused for
            // other positions; position is captured as final.
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedSchoolName = schools.get(position).name;
                    selectedSchoolId = schools.get(position).schoolId;
                    submitStudentSchool();
                }
            });
            return convertView;
        }

        /**
         * The adapter reads the activity's schools field directly, so after that field is
         * replaced, notifying is enough to redraw.
         */
        public void refresh() {
            this.notifyDataSetChanged();
        }
    }

    public class ViewHolder {
        TextView indexView;
        TextView nameView;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels a pending hide so it does not run after the activity stops. Both fields are
        // nulled so the next showIndexLetter starts fresh.
        if (hideIndexTask != null) {
            indexHandler.removeCallbacks(hideIndexTask);
        }
        hideIndexTask = null;
        indexHandler = null;
    }

    /**
     * 确认添加学校
     */
    public void confirmSchool() {
        // Sends the chosen name together with city, addressId and the current schoolType.
        SendBroadcastUtils.sendBroadcast(this, "get_address_school", selectedSchoolName, city, addressId, schoolType);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back:
                finish();
                break;
            case R.id.tv_Primary:
                // Before any successful load, schoolListData or adapter is null, so the exception
                // is caught and printed here. By then the tab highlight has already changed.
                try {
                    selectPrimaryTab();
                    schools = schoolListData.result.data.primary;
                    if (schools == null) {
                        schools = new ArrayList<SchoolList.DataEntity.School>();
                    }
                    // The map must be cleared and the flag reset, or initPinyinIndex would keep
                    // the previous tab's positions.
                    letterPositions.clear();
                    indexInitialized = false;
                    initPinyinIndex();//重建首字母索引
                    // Set here so that submitStudentSchool and confirmSchool send this tab's type.
                    schoolType = "1";
                    adapter.refresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_middle_school:
                try {
                    selectMiddleTab();
                    schools = schoolListData.result.data.middle;
                    if (schools == null) {
                        schools = new ArrayList<SchoolList.DataEntity.School>();
                    }
                    letterPositions.clear();
                    indexInitialized = false;
                    initPinyinIndex();//重建首字母索引
                    schoolType = "6";
                    adapter.refresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    public void selectPrimaryTab() {
        tv_Primary.setTextColor(getResources().getColor(R.color.main_1e82d2));
        tv_Primary.setBackgroundResource(R.drawable.detail_tab_selected);
        tv_middle_school.setTextColor(Color.BLACK);
        tv_middle_school.setBackgroundColor(Color.TRANSPARENT);
    }

    public void selectMiddleTab() {
        tv_middle_school.setTextColor(getResources().getColor(R.color.main_1e82d2));
        tv_middle_school.setBackgroundResource(R.drawable.detail_tab_selected);
        tv_Primary.setTextColor(Color.BLACK);
        tv_Primary.setBackgroundColor(Color.TRANSPARENT);
    }

    private JsonHttpResponseHandler listResponseHandler = new JsonHttpResponseHandler("UTF-8") {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                // The list is shown before parsing. If parsing or binding throws, the string
                // onFailure below shows the error page again.
                showList();
                loadSchools(response.toString());
            } catch (Exception e) {
                e.printStackTrace();
                onFailure(statusCode, headers, response.toString(), e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            showError();
            // 设置刷新按钮操作
            empty.setOnLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    requestSchoolList();
                }
            });
            switch (statusCode) {
                default:
                    break;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // A body that is not a JSON object, or one that failed above, shows the same error page.
            onFailure(statusCode, headers, throwable, (JSONObject) null);
        }
    };

    public void requestSchoolList() {
        // The list stays hidden until the response arrives and showList makes it visible.
        showLoading();
        GN100Api.getSchoolList(addressId, listResponseHandler);//传入通过地址拉取到的 位置ID
    }

    /**
     * 显示加载页面
     */
    public void showLoading() {
        // Puts the empty layout into its loading state and hides the list.
        empty.setErrorType(EmptyLayout.LOADING);
        hideList();
    }

    /**
     * 显示加载错误页面
     */
    public void showError() {
        // Puts the empty layout into its network error state and hides the list.
        empty.setErrorType(EmptyLayout.NETWORK_ERROR);
        hideList();
    }

    /**
     * 显示内容列表
     */
    public void showList() {
        lv_school.setVisibility(View.VISIBLE);
        // Dismisses the empty layout so only the list is visible.
        empty.dismiss();
    }

    /**
     * 隐藏内容列表
     */
    public void hideList() {
        lv_school.setVisibility(View.GONE);
    }

    /**
     * Saves the chosen school with the current tab's type and `addressId`. The result goes to
     * `submitResponseHandler`, which calls `confirmSchool` on success.
     */
    public void submitStudentSchool() {
        SetStudnetParams.Params params = new SetStudnetParams.Params();
        params.grade = "-1";
        params.address = addressId;
        params.school = selectedSchoolId;
        params.schoolType=schoolType;
        // The user id is read from UserManager each time a school is submitted.
        params.uid = String.valueOf(UserManager.getInstance().readUser().uid);
        GN100Api.setStudentInfo(params, submitResponseHandler);
    }

}
