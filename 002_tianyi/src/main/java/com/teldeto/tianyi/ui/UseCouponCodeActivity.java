/*
 * Lets a user enter a coupon code for one course and submit it, handing the server's order info
 * back to the calling screen. Butter Knife binds the three views, and initView reads the user id
 * and course id. initData enables the OK button only while the trimmed input is non-empty.
 * submitCoupon shows a wait dialog and sends the request. On a successful response, couponHandler
 * returns the result with the entered code through setResult and finishes; otherwise it shows an
 * error toast.
 */
package com.teldeto.tianyi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Bind;

import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.UserManager;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.base.BaseActivity;
import com.teldeto.tianyi.bean.OrderInfoResult;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.StringUtil;
import com.teldeto.tianyi.util.ToastUtil;

import org.apache.http.Header;
import org.apache.http.util.TextUtils;

public class UseCouponCodeActivity extends BaseActivity {

    @Bind(R.id.go_back)
    RelativeLayout goBack;
    @Bind(R.id.et_coupon_code)
    EditText etCouponCode;
    @Bind(R.id.btn_ok)
    Button btnOk;
    /**
     * Trimmed input, refreshed by afterTextChanged on every edit; this field is what submitCoupon
     * sends.
     */
    private String couponCode;
    private String userId;
    private String courseId;

    @Override
    public void initView() {
        goBack.setOnClickListener(this);
        // Concatenating with "" turns the numeric uid into the string the API call takes.
        userId = UserManager.getInstance().getUid() + "";//用户id
        // Read from the "key_course_id" extra; a missing extra becomes "0".
        courseId = getIntent().getIntExtra("key_course_id", 0) + "";//填写的优惠券对应的课程的id
    }

    @Override
    public void initData() {
        btnOk.setOnClickListener(this);
        //输入兑换码后确认按钮才可用
        etCouponCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means input of only spaces counts as empty and keeps the button
                // disabled.
                couponCode = etCouponCode.getText().toString().trim();
                if (TextUtils.isEmpty(couponCode)) {
                    btnOk.setEnabled(false);
                } else {
                    btnOk.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back:
                finish();
                break;
            case R.id.btn_ok:
                submitCoupon();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_use_coupon_codea;
    }

    private void submitCoupon() {
        String code = etCouponCode.getText().toString().trim();
        // A second check on the freshly read text: an empty code shows a tip toast instead of
        // sending a request.
        if (android.text.TextUtils.isEmpty(code)) {
            ToastUtil.showTipToast(getString(R.string.order_tip_user_input));
        } else {
            // Both callbacks of couponHandler hide this dialog.
            DialogUtil.showWaitDialog(this, R.string.progress_check_verification_code, true);
            GN100Api.useCouponCode(userId, couponCode, courseId, couponHandler);
        }
    }

    private TextHttpResponseHandler couponHandler = new TextHttpResponseHandler("UTF-8") {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // Any failure hides the dialog and shows the same network message, whatever the status
            // code.
            DialogUtil.hideWaitDialog();
            ToastUtil.showTipToast("使用失败,请检查网络");

            switch (statusCode) {
                default:

                    break;
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            DialogUtil.hideWaitDialog();

            // A null result is handled below with a generic error toast.
            OrderInfoResult result = StringUtil.jsonToBean(responseString, OrderInfoResult.class);
            if (result != null) {
                // Success needs both OK() and a non-null result body; otherwise the server's
                // errMsg is shown and the screen stays open.
                if (result.OK() && result.result != null) {
                    ToastUtil.showToast(getString(R.string.order_tip_use_success));
                    //返回成功
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Puts the code the user just entered into the returned object so the caller
                    // receives it with the order info.
                    result.result.code = couponCode;//带回用户刚刚输入的优惠码
                    // The caller gets the result with RESULT_OK under the "result_data_key" extra.
                    bundle.putSerializable("result_data_key", result.result);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.showErrorToast(result.errMsg);
                }
            } else {
                ToastUtil.showErrorToast("使用失败");
            }
        }
    };
}
