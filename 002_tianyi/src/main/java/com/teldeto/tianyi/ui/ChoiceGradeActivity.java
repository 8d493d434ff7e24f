/*
 * Shows either the six primary grades or the six secondary grades, depending on the school_type
 * extra, and sends the tapped grade's code to the server. initView fills gradeViews in the order
 * of allGradeIds, the same order as gradeCodes, so one index ties a view to its code; initViews
 * then makes only one group clickable. A tap marks that grade, unmarks the rest of its group,
 * posts the code through GN100Api, and sets the grade name and code as the result without closing
 * the screen.
 */
package com.teldeto.tianyi.ui;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.teldeto.tianyi.R;
import com.teldeto.tianyi.UserManager;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.base.BaseFragmentActivity;
import com.teldeto.tianyi.base.BaseStudentJsonHttpResponseHandler;
import com.teldeto.tianyi.bean.SetStudnetParams;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.ToastUtil;

public class ChoiceGradeActivity extends BaseFragmentActivity {

    @Bind(R.id.go_back)
    RelativeLayout go_back;
    @Bind(R.id.ll_primary)
    LinearLayout ll_primary;
    @Bind(R.id.ll_middle)
    LinearLayout ll_middle;
    private BaseStudentJsonHttpResponseHandler responseHandler = new BaseStudentJsonHttpResponseHandler(this);
    private String schoolType;
    /**
     * The three arrays share indices: 0 to 5 are the primary grades and 6 to 11 the secondary
     * ones.
     */
    private int[] allGradeIds = {
            R.id.tv_grade_1, R.id.tv_grade_2, R.id.tv_grade_3, R.id.tv_grade_4, R.id.tv_grade_5,
            R.id.tv_grade_6, R.id.tv_grade_7, R.id.tv_grade_8, R.id.tv_grade_9, R.id.tv_grade_10,
            R.id.tv_grade_11, R.id.tv_grade_12};
    private int[] primaryGradeIds = {
            R.id.tv_grade_1, R.id.tv_grade_2, R.id.tv_grade_3, R.id.tv_grade_4, R.id.tv_grade_5,
            R.id.tv_grade_6};
    /**
     * gradeCodes[i] is sent for the view at allGradeIds[i], e.g. index 6 sends "2001".
     */
    private String[] gradeCodes = {"1001", "1002", "1003", "1004", "1005", "1006", "2001"
            , "2002", "2003", "3001", "3002", "3003"};
    /**
     * Sized from allGradeIds and filled in initView.
     */
    private TextView[] gradeViews = new TextView[allGradeIds.length];

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choice_grade;
    }

    @Override
    public void initView() {
        super.initView();

        go_back.setOnClickListener(this);
        // initViews reads schoolType, so it needs this method to have run first.
        schoolType = getIntent().getStringExtra("school_type");
        for (int i = 0; i < allGradeIds.length; i++) {
            gradeViews[i] = ((TextView) findViewById(allGradeIds[i]));
        }
    }

    @Override
    public void initViews() {
        super.initViews();

        // A null type closes the screen. "1" or a name containing "年级" shows the primary grades,
        // and "6" or a name containing "高" or "初" shows the secondary ones. Any other value leaves
        // both layouts as the layout file sets them, with no grade clickable.
        if (schoolType == null) {
            ToastUtil.showToast("请重新选择学校");
            finish();
        } else if ("1".equals(schoolType)) {
            ll_primary.setVisibility(View.VISIBLE);
            ll_middle.setVisibility(View.GONE);
            // The loop bound is the count of primary ids, but it indexes gradeViews, which works
            // because the first six entries of allGradeIds are those same ids.
            for (int i = 0; i < primaryGradeIds.length; i++) {
                gradeViews[i].setOnClickListener(this);
                gradeViews[i].setBackgroundResource(R.drawable.rect_bg_white);
            }
        } else if ("6".equals(schoolType)) {
            ll_primary.setVisibility(View.GONE);
            ll_middle.setVisibility(View.VISIBLE);
            for (int i = primaryGradeIds.length; i < allGradeIds.length; i++) {
                gradeViews[i].setOnClickListener(this);
                gradeViews[i].setBackgroundResource(R.drawable.rect_bg_white);
            }
        } else if (schoolType.contains("年级")) {
            ll_primary.setVisibility(View.VISIBLE);
            ll_middle.setVisibility(View.GONE);
            for (int i = 0; i < primaryGradeIds.length; i++) {
                gradeViews[i].setOnClickListener(this);
                gradeViews[i].setBackgroundResource(R.drawable.rect_bg_white);
            }
        } else if (schoolType.contains("高") || schoolType.contains("初")) {
            ll_primary.setVisibility(View.GONE);
            ll_middle.setVisibility(View.VISIBLE);
            for (int i = primaryGradeIds.length; i < allGradeIds.length; i++) {
                gradeViews[i].setOnClickListener(this);
                gradeViews[i].setBackgroundResource(R.drawable.rect_bg_white);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // The back button closes the screen without setting a result.
        if (v.getId() == R.id.go_back) {
            this.finish();
            return;
        }

        // 选择年级
        for (int i = 0; i < allGradeIds.length; i++) {
            if (v.getId() == allGradeIds[i]) {
                gradeViews[i].setBackgroundResource(R.drawable.rect_btn_blue);
                gradeViews[i].setTextColor(0xffffffff);

                // 将同组的年级取消选中
                if (i < 6) {
                    for (int j = 0; j < 6; j++) {
                        if (j != i) {
                            gradeViews[j].setBackgroundResource(R.drawable.rect_bg_white);
                            gradeViews[j].setTextColor(getResources().getColor(R.color.text_66));
                        }
                    }
                } else {
                    for (int j = 6; j < 12; j++) {
                        if (j != i) {
                            gradeViews[j].setBackgroundResource(R.drawable.rect_bg_white);
                            gradeViews[j].setTextColor(getResources().getColor(R.color.text_66));
                        }
                    }
                }
                DialogUtil.showProgressDialog(this, R.string.submitting, true);
                // 上传用户年级信息
                String grade = gradeViews[i].getText().toString();
                submitGrade(gradeCodes[i]);
                // The result is the intent that started this screen, with the grade label and code
                // added to it.
                Intent intent = getIntent();
                intent.putExtra("selete_grade", grade);
                intent.putExtra("selete_grade_id", gradeCodes[i]);
                setResult(RESULT_OK, intent);
                // Only the first matching id is handled.
                break;
            }
        }
    }

    /**
     * Sends the user's uid, as a string, and the given grade code; the reply goes to
     * responseHandler, which was built with this activity.
     */
    public void submitGrade(String grade) {
        SetStudnetParams.Params params = new SetStudnetParams.Params();
        params.uid = String.valueOf(UserManager.getInstance().getUid());
        params.grade = grade;
        GN100Api.setStudentInfo(params, responseHandler);
    }
}
