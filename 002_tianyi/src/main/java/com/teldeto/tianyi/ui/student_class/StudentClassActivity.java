/*
 * Shows a student's class timetable as a month grid hosted in StudentClassFragment and lists the
 * selected day's classes through a shared adapter. init computes today, installs the fragment and
 * then wires its day, month and retry callbacks. A month change calls loadMonth only when that
 * MothBean has not been fetched yet. responseHandler parses the reply, and showResult copies each
 * day's classes into the month's DayBean cells and sets isRequest. Day changes reuse those cached
 * cells, update the title and the today button, and refresh the adapter.
 */
package com.teldeto.tianyi.ui.student_class;

import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.adapter.classAdapter.StudentClassInfoAdapter;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.base.BaseFragmentActivity;
import com.teldeto.tianyi.bean.studentClass.DayBean;
import com.teldeto.tianyi.bean.studentClass.MothBean;
import com.teldeto.tianyi.bean.studentClass.StudentClassInfoResult;
import com.teldeto.tianyi.fragment.classFragment.StudentClassFragment;
import com.teldeto.tianyi.ui.student_class.http_action.StudentAsycHttpClient;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.ToastUtil;
import com.teldeto.tianyi.widget.EmptyLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * <pre>
 *     desc   : 学生课表界面
 * </pre>
 */
public class StudentClassActivity extends BaseFragmentActivity {

    @Bind(R.id.go_back)
    RelativeLayout goBack;
    @Bind(R.id.tv_moth)
    TextView tvMoth;
    @Bind(R.id.go_today)
    RelativeLayout goToday;
    @Bind(R.id.content)
    FrameLayout content;
    /**
     * 今天的日期
     */
    private DayBean todayBean;
    /**
     * 当前显示日期
     */
    private DayBean selectedDay;
    /**
     * 当前显示月份
     */
    private MothBean monthBean;

    private StudentClassFragment classFragment;
    private StudentClassInfoAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_student_class;
    }

    @Override
    public void init() {
        super.init();
        // The M and d patterns are unpadded and the separator is a dash, so splitting yields
        // exactly year, month and day as plain integers.
        String today = new SimpleDateFormat("yyyy-M-d").format(new Date(System.currentTimeMillis()));
        String[] times = today.split("-");
        todayBean = new DayBean(Integer.parseInt(times[0]), Integer.parseInt(times[1]), Integer.parseInt(times[2]));
        tvMoth.setText(todayBean.month + "月");

        // The adapter must be handed to the fragment before the transaction commits, and
        // bindListeners runs last because it registers callbacks on classFragment.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        classFragment = new StudentClassFragment();
        adapter = new StudentClassInfoAdapter(this);
        classFragment.setClassInfoAdapter(adapter);
        transaction.replace(R.id.content, classFragment);
        transaction.commitAllowingStateLoss();
        bindListeners();
    }

    private void bindListeners() {
        goBack.setOnClickListener(this);
        goToday.setOnClickListener(this);
        //日期、月份切换监听
        classFragment.setOnChangeDayListener(new StudentClassFragment.OnChangeDayListener() {
            @Override
            public void onDayChanged(DayBean currentDayBean, boolean isClick) {
                if (monthBean != null) {
                    // Resolves the matching cell from the current month grid; if none matches,
                    // selectedDay keeps its previous value.
                    for (int i = 0; i < monthBean.dayNumbers.length; i++) {
                        if (monthBean.dayNumbers[i] != null) {
                            if (monthBean.dayNumbers[i].equals(currentDayBean)) {
                                selectedDay = monthBean.dayNumbers[i];
                                break;
                            }
                        }
                    }
                    updateTitle();
                    if (selectedDay.equals(todayBean)) {
                        goToday.setVisibility(View.GONE);
                    } else {
                        goToday.setVisibility(View.VISIBLE);
                    }
                    // A click on a month that was never fetched triggers the same load as a month
                    // change; once the month is fetched, only the empty or content view is toggled
                    // from the cached day data.
                    if (isClick && !monthBean.isRequest) {
                        // Loading needs both bounding cells, 0 and 41, because loadMonth reads
                        // them as the query range.
                        if (monthBean != null && monthBean.dayNumbers[0] != null && monthBean.dayNumbers[41] != null) {
                            classFragment.showError(EmptyLayout.LOADING);
                            //清除请求列表
                            StudentAsycHttpClient.client.cancelRequests(getApplicationContext(), true);
                            //请求服务器
                            loadMonth(monthBean);
                        }
                    } else if (monthBean.isRequest) {
                        if (selectedDay.data != null && selectedDay.data.size() > 0) {
                            classFragment.hideContent();
                        } else {
                            classFragment.showContent();
                        }
                    }
                }
                // Runs after the month branch whether or not a month is set, and hands
                // selectedDay's class list to the adapter.
                adapter.setClasses(selectedDay.data);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onMonthChanged(MothBean monthBean) {
                StudentClassActivity.this.monthBean = monthBean;
                // A month already marked isRequest is not fetched again, and its cells keep the
                // data from the earlier reply.
                if (!StudentClassActivity.this.monthBean.isRequest) {
                    if (monthBean != null && monthBean.dayNumbers[0] != null && monthBean.dayNumbers[41] != null) {
                        classFragment.showError(EmptyLayout.LOADING);
                        //清除请求列表
                        StudentAsycHttpClient.client.cancelRequests(getApplicationContext(), true);
                        //请求服务器
                        loadMonth(monthBean);
                    }
                }
            }
        });
        //点击重新加载
        classFragment.setEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry reloads whatever month is current, after pending requests on the shared
                // client are cancelled.
                classFragment.showError(EmptyLayout.LOADING);
                StudentAsycHttpClient.client.cancelRequests(getApplicationContext(), true);
                loadMonth(monthBean);
            }
        });
    }

    /**
     * 获取当前月数据
     */
    private void loadMonth(MothBean monthBean) {
        // The range is sent as the toString form of grid cells 0 and 41. showResult matches reply
        // times against the same toString form, so both must stay in one format.
        String begin = monthBean.dayNumbers[0].toString();
        String end = monthBean.dayNumbers[41].toString();
        GN100Api.getStudentClassInfo(begin, end, responseHandler);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go_back:
                finish();
                break;
            case R.id.go_today:
                goToToday();
                break;
        }
    }

    /**
     * 回到今天
     */
    private void goToToday() {
        // Rebuilds today's DayBean rather than reusing todayBean, and leaves the selection to the
        // fragment's updateSelectedDay.
        String today = new SimpleDateFormat("yyyy-M-d").format(new Date(System.currentTimeMillis()));
        String[] times = today.split("-");
        DayBean today1 = new DayBean(Integer.parseInt(times[0]), Integer.parseInt(times[1]), Integer.parseInt(times[2]));
        classFragment.updateSelectedDay(today1);
    }

    /**
     * Handles every loadMonth reply; failures and rejected replies show a toast and an error state
     * in the fragment.
     */
    public TextHttpResponseHandler responseHandler = new TextHttpResponseHandler("UTF-8") {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Log.d("wyz", "请求数据错误");
            // Status -1 shows the server-timeout tip, 0 shows the connection tip with the
            // network-error layout, and any other code shows the generic loading-failed tip.
            switch (statusCode) {
                case -1:
                    ToastUtil.showToast(context.getString(R.string.tip_request_server_timeout));
                    classFragment.showError(7);
                    break;
                case 0:
                    ToastUtil.showToast(context.getString(R.string.tip_connect_time_exception));
                    classFragment.showError(EmptyLayout.NETWORK_ERROR);
                    break;
                default:
                    ToastUtil.showToast(context.getString(R.string.loading_failed));
                    classFragment.showError(7);
                    break;
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            Log.d("wyz", "请求数据成功:" + responseString);
            try {
                // Any exception here, whether from parsing or from showResult, ends in the
                // parser-error toast and the error state.
                StudentClassInfoResult result = new Gson().fromJson(responseString, StudentClassInfoResult.class);
                if (result.OK()) {
                    //有活动界面去展示数据
                    if (monthBean != null && !isFinishing()) {
                        // Results are dropped when no month is set or when the activity is
                        // finishing.
                        showResult(result);
                    }
                } else {
                    ToastUtil.showToast(result.errMsg);
                    classFragment.showError(7);
                }
            } catch (Exception e) {
                ToastUtil.showToast(context.getResources().getString(R.string.parser_error));
                classFragment.showError(7);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Called after either success or failure, so the dialog is dismissed in both cases.
            DialogUtil.dismissDialog();
        }
    };

    /**
     * 设置数据
     */
    private void showResult(StudentClassInfoResult result) {
        if (result != null) {
            List<StudentClassInfoResult.ResultBean> resultBean = result.getResult();
            if (resultBean != null) {
                // isRequest is set before the cells are filled, so even an empty result list
                // counts as fetched and stops later automatic reloads of this month.
                monthBean.isRequest = true;

                // For each entry, the grid is scanned up to the cell whose toString equals the
                // entry's time, and that cell takes the entry's class list. Entries matching no
                // cell are ignored, and a later entry with the same time overwrites an earlier
                // one.
                for (int i = 0; i < resultBean.size(); i++) {
                    StudentClassInfoResult.ResultBean classInfoBean = resultBean.get(i);
                    if (classInfoBean != null) {
                        String responseTime = classInfoBean.getTime();

                        for (int j = 0; j < monthBean.dayNumbers.length; j++) {
                            if (monthBean.dayNumbers[j] != null) {
                                // A cell scanned before the match that equals selectedDay replaces
                                // it, which ties the selection to this month's cell object so its
                                // new data is seen below.
                                if (monthBean.dayNumbers[j].equals(selectedDay)) {
                                    selectedDay = monthBean.dayNumbers[j];
                                }
                                if (TextUtils.equals(monthBean.dayNumbers[j].toString(), responseTime)) {
                                    monthBean.dayNumbers[j].data = classInfoBean.getData();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // After the refresh, hideContent is called when the selected day has classes and
            // showContent when it has none, and then the adapter is reloaded with that day's list.
            classFragment.refresh();
            //是否显示内容页
            if (selectedDay.data != null && selectedDay.data.size() > 0) {
                classFragment.hideContent();
            } else {
                classFragment.showContent();
            }
            adapter.setClasses(selectedDay.data);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新标题月份
     */
    private void updateTitle() {
        // For example, a selected day in today's year and month is titled as the month plus 月,
        // while one in another month or year also shows the year with 年.
        if (selectedDay.year == todayBean.year && selectedDay.month == todayBean.month) {
            tvMoth.setText(selectedDay.month + "月");
        } else {
            tvMoth.setText(selectedDay.year + "年" + selectedDay.month + "月");
        }
    }
}
