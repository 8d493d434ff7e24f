/*
 * Runs the first step of signing up: the user types a mobile number, asks for an SMS code, types
 * the code, and taps next so the server can check it, and a passing check opens the next step with
 * the number and the code. Text watchers cache both inputs in usernameText and smsOrPasswordText
 * and decide when the SMS button and the next button are enabled. A 60-second countdown locks the
 * SMS button after each request. smsCodeSent stops a code from being checked before one has been
 * asked for. If the number is already registered, a dialog can broadcast the number within the app
 * and close this screen.
 */
package com.teldeto.tianyi.ui.mode_login_register;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.teldeto.tianyi.R;
import com.teldeto.tianyi.base.BaseFragmentActivity;
import com.teldeto.tianyi.ui.mode_login_register.http_action.CheckSmsCodeAction;
import com.teldeto.tianyi.ui.mode_login_register.http_action.GetSmsCodeHttpAction;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.SimpleTextWatcher;
import com.teldeto.tianyi.util.StringUtil;
import com.teldeto.tianyi.util.TDevice;
import com.teldeto.tianyi.util.ToastUtil;
import com.teldeto.tianyi.util.UIHelper;

public class RegisterActivity extends BaseFragmentActivity {
    @Bind(R.id.go_back)
    RelativeLayout goBack;//返回

    @Bind(R.id.tv_center)
    TextView tvCenter;//标题

    @Bind(R.id.rl_topbar)
    RelativeLayout rlTopbar;//头部布局

    @Bind(R.id.tv_phone_number_prefix)
    TextView tvPhoneNumberPrefix;//号码前缀

    @Bind(R.id.et_username)
    AutoCompleteTextView etUsername;//手机号

    @Bind(R.id.iv_clear_username)
    ImageView ivClearUsername;//清除手机号

    @Bind(R.id.et_sms_code_or_password)
    AutoCompleteTextView etSmsCodeOrPassword;//验证码

    @Bind(R.id.iv_clear_password)
    ImageView ivClearPassword;//清除验证码

    @Bind(R.id.tv_obtain_sms_code)
    TextView tvObtainSmsCode;//获取验证码

    @Bind(R.id.tv_agreement)
    TextView tvAgreement;//用户协议

    @Bind(R.id.btn_next)
    Button btnNext;//下一步

    /**
     * Becomes true in requestSmsCode once a request is sent, and validateInput refuses to verify
     * while it is false.
     */
    private boolean smsCodeSent = false;//是否已获取验证码

    /**
     * Read only once, when countDownTimer is built just below, so changing it later does not
     * change the countdown's length.
     */
    private long countdownMillis = 60 * 1000;//60秒倒计时

    private final String tag = RegisterActivity.class.getSimpleName();

    private final int state = 0;

    /**
     * Refreshed only in onUsernameChanged and null until the first edit, which TextUtils.isEmpty
     * treats as empty.
     */
    private String usernameText; // 输入框的手机号码
    /**
     * Refreshed in updateNextButton, which the code field's watcher calls on every change, so
     * verifySmsCode sends the current text.
     */
    private String smsOrPasswordText; // 输入框的验证码或密码

    /**
     * Ticks every 1000 ms across 60000 ms, and integer division gives whole seconds left, for
     * example 59400 ms shows as "59秒". When it finishes, the button is re-enabled.
     */
    CountDownTimer countDownTimer = new CountDownTimer(countdownMillis, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            tvObtainSmsCode.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            resetSmsButton(true);
        }
    };

    /**
     * The SMS button can be used only while the text is a valid mobile number. Because
     * resetSmsButton also cancels the countdown, editing the number during a countdown stops it.
     * The next button depends on both fields, so it is updated here too.
     */
    private void onUsernameChanged() {
        usernameText = etUsername.getText().toString();
        if (StringUtil.isMobileNumber(usernameText)) {
            resetSmsButton(true);
        } else {
            resetSmsButton(false);
        }
        updateNextButton();
    }

    /**
     * Only checks that both fields are non-empty. Whether the number is valid and whether a code
     * was requested are checked later, in validateInput, when next is pressed.
     */
    private void updateNextButton() {
        smsOrPasswordText = etSmsCodeOrPassword.getText().toString();
        if (TextUtils.isEmpty(usernameText) || TextUtils.isEmpty(smsOrPasswordText)) {
            btnNext.setEnabled(false);
        } else {
            btnNext.setEnabled(true);
        }
    }

    /**
     * 手机号输入框的Text监听
     */
    private final TextWatcher usernameWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);

            // INVISIBLE rather than GONE, so showing or hiding the clear icon does not move the
            // layout.
            ivClearUsername.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE
                    : View.VISIBLE);
            // Runs on every change, so the SMS button and the next button track the number as it
            // is typed.
            onUsernameChanged();
        }
    };

    /**
     * 手机号输入框的焦点监听
     */
    private final View.OnFocusChangeListener usernameFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (ivClearUsername != null) {
                // The clear icon appears only while the field has focus and holds text, so it
                // hides when focus moves to the other field.
                ivClearUsername.setVisibility(hasFocus
                        && !TextUtils.isEmpty(etUsername.getText().toString()) ? View.VISIBLE
                        : View.INVISIBLE);
            }
        }
    };

    /**
     * 验证码输入框的Text监听
     */
    private final TextWatcher passwordWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            ivClearPassword.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE
                    : View.VISIBLE);
            updateNextButton();
        }
    };

    /**
     * 验证验证码的监听
     */
    private final CheckSmsCodeAction checkSmsCodeAction = new CheckSmsCodeAction() {

        @Override
        public void onSuccess() {
            // Reached once the server accepts the code. It hands the next step the flag 1 and both
            // cached texts.
            UIHelper.showRegisterNextStep(getApplicationContext(), 1, usernameText, smsOrPasswordText);
        }
    };

    /**
     * 获取验证码的监听
     */
    private final GetSmsCodeHttpAction getSmsCodeAction = new GetSmsCodeHttpAction() {

        @Override
        public void onFailure() {
            // Stops the countdown and re-enables the button, so the user can ask again at once.
            resetSmsButton(true);
        }

        @Override
        public void onPhoneNumberRegistered() {
            super.onPhoneNumberRegistered();
            // The code was not sent, so the countdown is stopped and the button is re-enabled
            // before the dialog appears.
            resetSmsButton(true);
            DialogUtil.showConfirmDialog(RegisterActivity.this, null, getString(R.string.tip_username_existed),
                    getString(R.string.login_immediately),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // 广播已注册的手机号码
                            Intent intent = new Intent("com.gn100.action.REGISTERED_PHONE_NUMBER");
                            // The number goes out under this extra key, so receivers must read the
                            // same key.
                            intent.putExtra("EXTRA_KEY_PHONE_NUMBER", usernameText);
                            // Only this app's receivers (the login tabs) get the number.
                            intent.setPackage(getPackageName());
                            sendBroadcast(intent);
                            // Closes registration only after the broadcast, and only when the user
                            // confirms the dialog.
                            finish();
                        }
                    });
        }
    };

    /**
     * 验证码输入框的焦点监听
     */
    private final View.OnFocusChangeListener passwordFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (ivClearPassword != null) {
                ivClearPassword.setVisibility(hasFocus
                        && !TextUtils.isEmpty(etSmsCodeOrPassword.getText()
                        .toString()) ? View.VISIBLE : View.INVISIBLE);
            }
        }
    };

    /**
     * 键盘Action键监听
     */
    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The Done key on the code field acts like tapping next, so it goes through the same
            // checks.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                btnNext.performClick();
            }
            // Returning false lets the text view's own handling of the Done action run as well.
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        // Each id handled here has this activity set as its click listener in initView.
        switch (v.getId()) {
            case R.id.go_back:
                finish();
                break;
            case R.id.iv_clear_username:
                // Clearing the text fires the watcher, which hides the icon and disables the
                // buttons that depend on the text.
                etUsername.getText().clear();
                etUsername.requestFocus();
                break;
            case R.id.iv_clear_password:
                etSmsCodeOrPassword.getText().clear();
                etSmsCodeOrPassword.requestFocus();
                break;
            case R.id.tv_obtain_sms_code:
                requestSmsCode();
                break;
            case R.id.btn_next:
                verifySmsCode();
                break;
            case R.id.tv_agreement:
                openAgreement();
                break;
        }
    }

    /**
     * 服务协议
     */
    private void  openAgreement(){
        UIHelper.showUserAgreement(getApplicationContext());
    }

    /**
     * 请求短信验证
     */
    private void requestSmsCode() {
        // Nothing changes when there is no network. The number is checked next, and only then is
        // the button locked and the request sent.
        if (!TDevice.hasInternet()) {
            ToastUtil.showNetworkError();
            return;
        } else {
            // 验证手机号码
            if (!validateUsername()) {
                return;
            }
            smsCodeSent = true;
            tvObtainSmsCode.setSelected(true);
            // The button is disabled and the countdown started before the request, so repeated
            // taps cannot send several requests during the 60 seconds.
            tvObtainSmsCode.setEnabled(false);
            countDownTimer.start();
            getSmsCodeAction.getSmsCode(usernameText, "1");
        }
    }

    /**
     * 验证手机号码
     */
    private boolean validateUsername() {
        // Shows a different toast for an empty number and for an invalid one, and returns true
        // only for a valid mobile number.
        if (TextUtils.isEmpty(usernameText)) {
            ToastUtil.showToast(getString(R.string.tip_error_for_username_is_empty));
        } else if (!StringUtil.isMobileNumber(usernameText)) {
            ToastUtil.showToast(getString(R.string.tip_error_for_username));
        } else {
            return true;
        }
        return false;
    }

    /**
     * 验证验证码
     */
    private void verifySmsCode() {
        // The progress dialog is shown only when every check passes, and the check request uses
        // the cached texts.
        if (validateInput()) {
            DialogUtil.showProgressDialog(this, R.string.progress_check_verification_code, false);
            checkSmsCodeAction.checkSmsCode(usernameText, smsOrPasswordText);
        }
    }

    private boolean validateInput() {
        // Checks run in order and stop at the first failure, each with its own toast. For example,
        // a valid number with no code requested gets the "please get a code" toast even when the
        // code field is filled.
        if (!TDevice.hasInternet()) {
            ToastUtil.showToast(getString(R.string.network_error));
        } else if (TextUtils.isEmpty(usernameText)) {
            ToastUtil.showToast(getString(R.string.tip_error_for_username_is_empty));
        } else if (!StringUtil.isMobileNumber(usernameText)) {
            ToastUtil.showToast(getString(R.string.tip_error_for_username));
        } else if (!smsCodeSent) {
            ToastUtil.showToast(getString(R.string.tip_error_for_please_sms_code));
        } else if (TextUtils.isEmpty(smsOrPasswordText)) {
            ToastUtil.showToast(getString(R.string.tip_error_for_verify_is_empty));
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    /**
     * 重置获取验证码按钮状态
     */
    private void resetSmsButton(boolean enabled) {
        // Cancelling first stops a pending tick from writing seconds over the label restored just
        // below.
        countDownTimer.cancel();
        tvObtainSmsCode.setText("获取验证码");
        tvObtainSmsCode.setSelected(false);
        tvObtainSmsCode.setEnabled(enabled);
    }

    @Override
    public void initView() {
        super.initView();
        // Starts disabled, and becomes usable once the number watcher sees a valid mobile number.
        tvObtainSmsCode.setEnabled(false);
        tvObtainSmsCode.setSelected(false);

        etUsername.addTextChangedListener(usernameWatcher);
        etUsername.setOnFocusChangeListener(usernameFocusListener);

        etSmsCodeOrPassword.addTextChangedListener(passwordWatcher);
        etSmsCodeOrPassword.setOnFocusChangeListener(passwordFocusListener);
        etSmsCodeOrPassword.setOnEditorActionListener(editorActionListener);

        btnNext.setOnClickListener(this);
        // Stays off until both fields hold text.
        btnNext.setEnabled(false);

        tvObtainSmsCode.setOnClickListener(this);
        ivClearPassword.setOnClickListener(this);
        ivClearUsername.setOnClickListener(this);
        goBack.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its ticks and its finish no longer touch views after the activity
        // is destroyed.
        countDownTimer.cancel();
    }
}
