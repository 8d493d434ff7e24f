/*
 * Drives the first page of password retrieval, where the user enters a phone number, asks for an
 * SMS code and has the server check that code before the activity moves to the next page. Text
 * watchers copy the inputs into the public fields phonePrefix, username and verifyCode, and step
 * two reads these fields through the activity. They also keep the request and submit buttons
 * enabled only when the input allows. Requesting a code starts a 60-second countdown on the
 * request button; the response handlers or the timer's end reset the button. A submit is refused
 * until at least one code request has passed the number check.
 */
package com.teldeto.tianyi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.UserManager;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.base.CommonFragment;
import com.teldeto.tianyi.bean.Result;
import com.teldeto.tianyi.ui.mode_login_register.RetrievePwdActivity;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.SimpleTextWatcher;
import com.teldeto.tianyi.util.StringUtil;
import com.teldeto.tianyi.util.TDevice;
import com.teldeto.tianyi.util.TLog;
import com.teldeto.tianyi.util.ToastUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 忘记密码 第一个
 */
public class RetrievePwdStepOneFragment_v2 extends CommonFragment {

    @Bind(R.id.go_back)
    ViewGroup goBack;
    @Bind(R.id.et_username)
    AutoCompleteTextView etUsername;
    @Bind(R.id.iv_clear_username)
    ImageView ivClearUsername;
    @Bind(R.id.et_verify)
    AutoCompleteTextView etVerify;
    @Bind(R.id.iv_clear_verify)
    ImageView ivClearVerify;
    @Bind(R.id.tv_phone_number_prefix)
    TextView tvPhoneNumberPrefix;
    @Bind(R.id.tv_request_verify)
    TextView tvRequestVerify;
    @Bind(R.id.btn_retrieve)
    TextView btnRetrieve;
    public boolean enabled = true;
    @Bind(R.id.tv_center)
    TextView tvCenter;


    /**
     * Read by the step-two fragment when it sends the reset request, so they must still hold the
     * values that passed the code check.
     */
    public String phonePrefix;
    public String username;
    public String verifyCode;

    private String logTag = RetrievePwdStepOneFragment_v2.class.getSimpleName();


    /**
     * Cancels the countdown first so a running timer cannot overwrite the label restored here; the
     * timer's own onFinish also ends up here.
     */
    private void setRequestButtonState(boolean enabled) {
        countDownTimer.cancel();
        // An answer can still arrive after the user has left the page and the views are unbound.
        if (tvRequestVerify == null) {
            return;
        }
        tvRequestVerify.setText("获取验证码");
        tvRequestVerify.setSelected(false);
        tvRequestVerify.setEnabled(enabled);
    }


    /**
     * 账号输出框文本监听
     */
    private final TextWatcher usernameWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            // Every edit of the number re-evaluates the request button, which cancels any running
            // countdown, so changing the number makes a new request possible at once if the new
            // number is valid.
            ivClearUsername.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE
                    : View.VISIBLE);
            updateRequestButton();
        }
    };

    /**
     * 帐号编辑框焦点监听
     */
    private final View.OnFocusChangeListener usernameFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (ivClearUsername == null) {
                return;
            }

            // The clear icon shows only while the field has focus and holds text.
            boolean isEmpty = TextUtils.isEmpty(etUsername.getText().toString());
            ivClearUsername.setVisibility((hasFocus && !isEmpty) ? View.VISIBLE
                    : View.INVISIBLE);
        }
    };

    /**
     * 验证码框文本监听
     */
    private final TextWatcher verifyWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            ivClearVerify.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
            // Only verify-code edits refresh the submit button; that refresh also re-reads the
            // username field.
            updateRetrieveButton();

        }
    };

    /**
     * 验证码编辑框焦点监听
     */
    private final View.OnFocusChangeListener verifyFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (ivClearVerify == null) {
                return;
            }
            ivClearVerify.setVisibility((hasFocus && !TextUtils.isEmpty(etVerify.getText()
                    .toString())) ? View.VISIBLE
                    : View.INVISIBLE);
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_retrieve_pwd_step_one_v2;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // Clicks from all bound controls go to this fragment's onClick.
        goBack.setOnClickListener(this);

        Intent intent = getActivity().getIntent();
        // A number passed in by the caller is pre-filled only if it is a valid mobile number. The
        // watchers are attached after this setText, so they do not fire for the pre-fill, and the
        // request button state is set by hand in both branches.
        username = intent.getStringExtra("EXTRA_KEY_PHONE_NUMBER");
        phonePrefix = UserManager.getInstance().getCountryNumber();
        if (StringUtil.isMobileNumber(username)) {
            etUsername.setText(username);
            setRequestButtonState(true);
        } else {
            setRequestButtonState(false);
        }
        tvPhoneNumberPrefix.setText(phonePrefix);
        etUsername.addTextChangedListener(usernameWatcher);
        etUsername.setOnFocusChangeListener(usernameFocusListener);
        etVerify.addTextChangedListener(verifyWatcher);
        etVerify.setOnFocusChangeListener(verifyFocusListener);

        tvPhoneNumberPrefix.setOnClickListener(this);
        ivClearUsername.setOnClickListener(this);
        tvRequestVerify.setOnClickListener(this);
        ivClearVerify.setOnClickListener(this);
        btnRetrieve.setOnClickListener(this);
        // Submit stays disabled until both the username and verify fields hold text.
        btnRetrieve.setEnabled(false);
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getActivity().getIntent();
        // The title text comes from the launching intent; it will be null if that extra is absent.
        String title = intent.getStringExtra("SETTING_PASS_WORD_TITLE");
        tvCenter.setText(title);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Request code 1 returns a chosen prefix. phonePrefix keeps its old value when the
            // extra is missing, and the request button is then re-checked against the current
            // number.
            if (requestCode == 1) {
                String prefix = data.getStringExtra("EXTRA_KEY_PHONE_PREFIX");
                if (prefix != null) {
                    phonePrefix = prefix;
                }
                tvPhoneNumberPrefix.setText(prefix);
                updateRequestButton();
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back:
                getActivity().finish();
                break;
            case R.id.iv_clear_username:
                // Clearing the field also fires the text watcher, which re-reads username from the
                // now empty field.
                username = "";
                etUsername.getText().clear();
                break;
            case R.id.iv_clear_verify:
                verifyCode = "";
                etVerify.getText().clear();
                break;
            case R.id.tv_request_verify:
                requestVerifyCode();
                break;
            case R.id.btn_retrieve:
                submitRetrieve();
                break;
        }
    }


    /**
     * Set to false by the first code request that passes checkUsername; nothing shown sets it back
     * to true.
     */
    private boolean codeNotRequested = true;

    /**
     * phonePrefix must not be null, because equals is called on it. If the number is empty, the
     * check fails with an empty-number toast. If the prefix is "+86", the number must also pass
     * isMobileNumber. Any number that reaches the inner check must also pass isValidPhoneNumber.
     * For example, with "+86" and a number isMobileNumber rejects, the last branch shows the
     * format error and returns false.
     */
    private boolean checkUsername() {
        if (TextUtils.isEmpty(username)) {
            ToastUtil.showErrorToast(getContext().getResources().getString(R.string.tip_error_for_username_is_empty));
        } else if (!phonePrefix.equals("+86")
                || StringUtil.isMobileNumber(username)) {
            if (StringUtil.isValidPhoneNumber(username)) {
                return true;
            }
            ToastUtil.showErrorToast(getContext().getResources().getString(R.string.tip_error_for_username));
        } else {
            ToastUtil.showErrorToast(getContext().getResources().getString(R.string.tip_error_for_username));
        }
        return false;
    }

    /**
     * Checks run in this order: network, a code has been requested, the code is not empty, then
     * the number. Only the first failing check shows its toast.
     */
    private boolean validateRetrieveInput() {
        if (TDevice.getNetworkType() == TDevice.NETWORK_NONE) {
            ToastUtil.showErrorToast(getContext().getResources().getString(R.string.net_lost));
        } else if (codeNotRequested) {
            ToastUtil.showErrorToast(getContext().getResources().getString(R.string.tip_error_for_please_sms_code));
        } else if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.showErrorToast(getContext().getResources().getString(R.string.tip_error_for_verify_is_empty));
        } else {
            return checkUsername();
        }
        return false;
    }

    private void updateRetrieveButton() {
        verifyCode = etVerify.getText().toString();
        username = etUsername.getText().toString();
        if (!TextUtils.isEmpty(verifyCode) && !TextUtils.isEmpty(username)) {
            btnRetrieve.setEnabled(true);
        } else {
            btnRetrieve.setEnabled(false);
        }
    }

    /**
     * The request button is enabled only for numbers StringUtil.isMobileNumber accepts, whatever
     * the current prefix is.
     */
    private void updateRequestButton() {
        username = etUsername.getText().toString();
        if (StringUtil.isMobileNumber(username)) {
            setRequestButtonState(true);
        } else {
            setRequestButtonState(false);
        }
    }

    private void submitRetrieve() {
        if (validateRetrieveInput()) {
            DialogUtil.showWaitDialog(getActivity(),
                    R.string.progress_check_verification_code, false);
            // The prefix is prepended to the number with no separator, and the same concatenation
            // is used for the code request.
            GN100Api.checkVerifyCode(phonePrefix + username, verifyCode,
                    retrieveHandler);
        }
    }

    private void requestVerifyCode() {
        if (!TDevice.hasInternet()) {
            ToastUtil.showNoNetwork();
        } else {
            if (checkUsername()) {
                // The button is disabled and the countdown started before the request goes out;
                // the response handlers re-enable it if the request fails.
                codeNotRequested = false;
                tvRequestVerify.setEnabled(false);
                countDownTimer.start();
                GN100Api.requestVerifyCode(phonePrefix + username, "2",
                        requestCodeHandler);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onTick writes to tvRequestVerify without a null check, so the timer must stop before the
        // views are unbound.
        countDownTimer.cancel();
    }

    private long countdownMillis = 60 * 1000;
    private long tickIntervalMillis = 1 * 1000;
    /**
     * Instance fields are initialised in textual order, so the two duration fields above must stay
     * above this line or the timer would be built with zero durations. The label shows whole
     * seconds left; 45300 ms remaining shows "45秒".
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(countdownMillis, tickIntervalMillis) {
        @Override
        public void onTick(long millisUntilFinished) {
            tvRequestVerify.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            setRequestButtonState(true);
        }
    };

    private final JsonHttpResponseHandler retrieveHandler = new JsonHttpResponseHandler(
            "UTF-8") {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            DialogUtil.hideWaitDialog();
            Result result = new Gson().fromJson(response.toString(), Result.class);
            // On success, the countdown is cancelled and onFinish is called by hand, so the
            // request button is reset to enabled at once.
            if (result.OK()) {
                // Null once the user has left the page.
                if (getActivity() != null) {
                    ((RetrievePwdActivity) getActivity()).showNextPage();
                }

                countDownTimer.cancel();
                countDownTimer.onFinish();
            } else {
                ToastUtil.showErrorToast(result.errMsg);
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            DialogUtil.hideWaitDialog();
            ToastUtil.showRequestFailed();
        }
    };

    private final JsonHttpResponseHandler requestCodeHandler = new JsonHttpResponseHandler(
            "UTF-8") {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

            TLog.log(logTag, jsonObject.toString() + " 获得验证码");

            Result result = new Gson().fromJson(jsonObject.toString(), Result.class);
            // On an error result, the button is re-enabled at once instead of waiting out the
            // countdown; on success the countdown keeps running.
            if (result.OK()) {
                ToastUtil.showToast(getAppContext().getString(R.string.tip_send_verification_code_success));
            } else {
                ToastUtil.showErrorToast(result.errMsg);
                setRequestButtonState(true);
            }
        }

        @Override
        public void onFailure(int errorCode, Header[] headers, Throwable throwable, JSONObject errResponse) {
            // On a transport failure, the countdown is stopped and the button re-enabled through
            // onFinish.
            countDownTimer.cancel();
            countDownTimer.onFinish();
            ToastUtil.showRequestFailed();
        }
    };
}
