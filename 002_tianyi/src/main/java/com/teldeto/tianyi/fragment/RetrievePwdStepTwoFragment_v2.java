/*
 * Drives the second page of password retrieval, where the user types a new password and it is sent
 * with the number and verify code that the first page stored. The submit button is enabled only
 * while the field holds text, and the input is checked again before sending. A successful reset
 * broadcasts the phone number to this app's receivers and finishes the activity. The activity must
 * hold the step-one fragment at index 0 of both its fragments array and its adapter.
 */
package com.teldeto.tianyi.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.base.CommonFragment;
import com.teldeto.tianyi.bean.Result;
import com.teldeto.tianyi.ui.mode_login_register.RetrievePwdActivity;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.SimpleTextWatcher;
import com.teldeto.tianyi.util.TDevice;
import com.teldeto.tianyi.util.ToastUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 忘记密码 第二个
 */
public class RetrievePwdStepTwoFragment_v2 extends CommonFragment {

    @Bind(R.id.et_new_password)
    AutoCompleteTextView etNewPassword;
    @Bind(R.id.iv_clear_new_password)
    ImageView ivClearNewPassword;
    @Bind(R.id.btn_retrieve)
    TextView btnRetrieve;
    @Bind(R.id.go_back)
    View goBack;


    /**
     * Kept in step with the field by the watcher. It stays null until the first edit, and the
     * disabled submit button keeps checkPasswordInput from running before then.
     */
    private String newPassword;

    private final TextWatcher passwordWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            super.onTextChanged(s, start, before, count);
            ivClearNewPassword.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE
                    : View.VISIBLE);
            updateSubmitButton();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_retrieve_pwd_step_two_v2;
    }

    @Override
    public void initView(View view) {
        super.initView(view);

        etNewPassword.addTextChangedListener(passwordWatcher);
        ivClearNewPassword.setOnClickListener(this);
        btnRetrieve.setOnClickListener(this);
        btnRetrieve.setEnabled(false);

        goBack.setOnClickListener(this);
        // Masks the typed characters.
        etNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back returns to the step-one page instead of closing the activity, so the values
            // stored there stay available.
            case R.id.go_back:
                ((RetrievePwdActivity) getActivity()).showPreviousPage();
                break;
            case R.id.iv_clear_new_password:
                newPassword = "";
                etNewPassword.getText().clear();
                break;
            case R.id.btn_retrieve:
                submitNewPassword();
                break;
        }
    }


    private void updateSubmitButton() {
        newPassword = etNewPassword.getText().toString();
        if (!TextUtils.isEmpty(newPassword)) {
            btnRetrieve.setEnabled(true);
        } else {
            btnRetrieve.setEnabled(false);
        }
    }

    private void submitNewPassword() {
        if (checkPasswordInput()) {

            DialogUtil.showWaitDialog(getActivity(), R.string.tip_setting, false);

            RetrievePwdActivity activity = (RetrievePwdActivity) getActivity();
            // Reads phonePrefix, username and verifyCode from the step-one fragment, which must be
            // at index 0. The new password is passed as both password arguments.
            RetrievePwdStepOneFragment_v2 firstFragment = (RetrievePwdStepOneFragment_v2) activity.fragments[0];

            GN100Api.resetPassword(firstFragment.phonePrefix+firstFragment.username,
                    firstFragment.verifyCode, newPassword, newPassword, "2",
                    resetHandler);
        }

    }

    /**
     * Checks run in order: network, spaces, empty, then length from 6 to 20 inclusive. "abc12" (5
     * chars) fails the length check, while "ab cdefg" fails on the space before length is checked.
     */
    private boolean checkPasswordInput() {

        if (TDevice.getNetworkType() == TDevice.NETWORK_NONE) {
            ToastUtil.showErrorToast(getContext().getResources().getString(R.string.net_lost));
        } else if (newPassword.contains(" ")) {
            ToastUtil.showErrorToast(getContext().getResources().getString(R.string.input_pass_error2));
        } else if (TextUtils.isEmpty(newPassword)) {
            ToastUtil.showErrorToast(getContext().getResources().getString(R.string.tip_error_for_password_is_empty));
        } else if (newPassword.length() < 6 || newPassword.length() > 20) {
            ToastUtil.showErrorToast(getContext().getResources().getString(R.string.tip_error_for_password));
        } else {
            return true;
        }
        return false;
    }

    private JsonHttpResponseHandler resetHandler = new JsonHttpResponseHandler(
            "UTF-8") {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            DialogUtil.hideWaitDialog();
            Result result = new Gson().fromJson(response.toString(), Result.class);
            if (result.OK()) {
                ToastUtil.showToast("设置成功");
                broadcastResetSuccess();
            } else {
                ToastUtil.showErrorToast(result.errMsg);
            }
        }

        @Override
        public void onFailure(int errorCode, Header[] headers, Throwable throwable, JSONObject errResponse) {
            DialogUtil.hideWaitDialog();
        }
    };

    private void broadcastResetSuccess() {
        Intent intent = new Intent("com.gn100.action.RETRIEVE_PWD_SUCCESS");
        // Looks up step one through the adapter here, while submitNewPassword uses the fragments
        // array; both must resolve to the same step-one instance.
        RetrievePwdStepOneFragment_v2 firstFragment = (RetrievePwdStepOneFragment_v2) ((RetrievePwdActivity) getActivity()).adapter.getItem(0);
        intent.putExtra("EXTRA_KEY_PHONE_NUMBER", firstFragment.username);
        // Only this app's receivers (the login tabs) get the number.
        intent.setPackage(getActivity().getPackageName());
        getActivity().sendBroadcast(intent);
        // Finishes right after the broadcast, so the retrieval flow ends on success.
        getActivity().finish();
    }

}
