/*
 * Drives a phone-number login by SMS code: the user types a number, requests a code, types the
 * code and taps login. Text watchers on the two inputs copy their text into the username and
 * smsCodeOrPass fields and recompute whether the code and login buttons are enabled, so later
 * steps read those fields rather than the views. Requesting a code starts a 60-second countdown on
 * the code button and sends the request. Login validates the input, checks the code with the
 * server, then sends the SMS login; a result whose newUser is 0 or 1 broadcasts a user change and
 * finishes the activity. A broadcast receiver registered in initViews and unregistered in
 * onDestroy reacts to registration and password-recovery results.
 */
package com.teldeto.tianyi.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.teldeto.tianyi.R;
import com.teldeto.tianyi.UserManager;
import com.teldeto.tianyi.base.CommonFragment;
import com.teldeto.tianyi.bean.LoginResult;
import com.teldeto.tianyi.ui.DoubleClickExitHelper;
import com.teldeto.tianyi.ui.mode_login_register.LoginActivity;
import com.teldeto.tianyi.ui.mode_login_register.http_action.CheckSmsCodeAction;
import com.teldeto.tianyi.ui.mode_login_register.http_action.GetSmsCodeHttpAction;
import com.teldeto.tianyi.ui.mode_login_register.http_action.SmsLoginHttpAction;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.SimpleTextWatcher;
import com.teldeto.tianyi.util.StringUtil;
import com.teldeto.tianyi.util.TDevice;
import com.teldeto.tianyi.util.ToastUtil;
import com.teldeto.tianyi.util.UIHelper;

/**
 * 短信登陆界面
 */
public class SmsLoginFragment extends CommonFragment {

    private final String tag = LoginActivity.class.getSimpleName();

    @Bind(R.id.tv_phone_number_prefix)
    TextView tvPhoneNumberPrefix;
    @Bind(R.id.et_username)
    AutoCompleteTextView etUsername;        // 用于表示电话号码的字段
    @Bind(R.id.iv_clear_username)
    ImageView ivClearUsername;

    @Bind(R.id.et_sms_code_or_password)
    AutoCompleteTextView etSmsCodeOrPass;   // 用于显示验证码或密码的字段
    @Bind(R.id.iv_clear_password)
    ImageView ivClearPassword;

    @Bind(R.id.btn_login)
    Button btnLogin;
    @Bind(R.id.tv_obtain_sms_code)
    TextView tvObtainSmsCode;
    @Bind(R.id.tv_register)
    TextView tvRegister;
    @Bind(R.id.tv_retrieve_pass_word)
    TextView tvRetrievePassWord;

    private final int requestCode = 0;

    private String username;
    private String smsCodeOrPass;     // 验证码或密码
    private String phonePrefix;
    private DoubleClickExitHelper doubleClickExitHelper;
    /**
     * Read only once, when countDownTimer is constructed below, because field initializers run in
     * declaration order; changing this value later does not change the timer's length.
     */
    private int countDownMillis = 60 * 1000;
    private boolean canSendSms = true;
    /**
     * Set when a code request passes validation. validateLogin refuses to log in until it is true,
     * and nothing in this class sets it back to false.
     */
    private boolean smsCodeRequested = false;

    /**
     * 重置获取验证码按钮
     *
     * @param enabled 按钮是否可用
     */
    private void resetSmsCodeButton(boolean enabled) {
        // Cancelling first stops a running countdown from overwriting the restored label on its
        // next tick, or from re-enabling the button in onFinish after a reset with false.
        cancelCountDown();
        tvObtainSmsCode.setSelected(false);
        tvObtainSmsCode.setText("获取验证码");
        tvObtainSmsCode.setEnabled(enabled);
    }

    /**
     * Counts down in one-second steps and shows the whole seconds left. Integer division
     * truncates, so 59,999 ms left displays as 59秒. When the timer finishes, the button gets its
     * label back and is enabled again.
     */
    CountDownTimer countDownTimer = new CountDownTimer(countDownMillis, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            tvObtainSmsCode.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            resetSmsCodeButton(true);
        }
    };

    private void cancelCountDown() {
        countDownTimer.cancel();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sms_login;
    }

    /**
     * Runs for every edit to the number, including the setText calls in initData, setUsername and
     * the broadcast receiver. This keeps username and both button states in step with the field.
     */
    private final TextWatcher usernameWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            ivClearUsername.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);

            // Any change, even one that leaves a valid number, resets the code button and so
            // cancels a countdown in progress.
            onUsernameChanged();
        }
    };

    /**
     * The clear icon shows only while the field has focus and holds text. The text watcher, by
     * contrast, shows it for any non-empty text regardless of focus.
     */
    private final View.OnFocusChangeListener usernameFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (null != ivClearUsername) {
                ivClearUsername.setVisibility(hasFocus && !TextUtils.isEmpty(etUsername.getText().toString()) ? View.VISIBLE : View.INVISIBLE);
            }
        }
    };

    /**
     * Edits to the code field are the only trigger besides username changes that refresh
     * smsCodeOrPass, through updateLoginButton.
     */
    private final TextWatcher passwordWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            ivClearPassword.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);

            updateLoginButton();
        }
    };

    private final View.OnFocusChangeListener passwordFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (null != ivClearPassword) {
                ivClearPassword.setVisibility(hasFocus && !TextUtils.isEmpty(etSmsCodeOrPass.getText().toString()) ? View.VISIBLE : View.INVISIBLE);
            }
        }
    };

    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returning false still lets the editor run its own handling after the simulated
            // click.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Only the Done action reaches this call. performClick runs onClick exactly as a
                // tap would, taking the btnLogin branch.
                btnLogin.performClick();
            }
            return false;
        }
    };

    @Override
    public void initViews(View view) {
        super.initViews(view);

        tvObtainSmsCode.setOnClickListener(this);
        tvObtainSmsCode.setEnabled(false);    // 默认不可用
        tvObtainSmsCode.setSelected(false);

        etUsername.addTextChangedListener(usernameWatcher);
        etUsername.setOnFocusChangeListener(usernameFocusListener);

        etSmsCodeOrPass.addTextChangedListener(passwordWatcher);
        etSmsCodeOrPass.setOnFocusChangeListener(passwordFocusListener);
        etSmsCodeOrPass.setOnEditorActionListener(editorActionListener);

        // Every click target shares this fragment's onClick, which dispatches on view id. onClick
        // has no case for tvPhoneNumberPrefix.
        tvPhoneNumberPrefix.setOnClickListener(this);
        ivClearUsername.setOnClickListener(this);
        ivClearPassword.setOnClickListener(this);
        tvRetrievePassWord.setOnClickListener(this);        // 跳转到密码找回界面
        btnLogin.setOnClickListener(this);
        tvRegister.setOnClickListener(this);                // 跳转到短信验证码注册界面

        // Masks the code as it is typed, in the same way as a password field.
        etSmsCodeOrPass.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // 注册广播接收者
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gn100.action.REGISTER_SUCCESS");
        intentFilter.addAction("com.gn100.action.RETRIEVE_PWD_SUCCESS");
        intentFilter.addAction("com.gn100.action.REGISTERED_PHONE_NUMBER");
        // Paired with the unregister call in onDestroy, not in onDestroyView.
        getContext().registerReceiver(resultReceiver, intentFilter);

        doubleClickExitHelper = new DoubleClickExitHelper(getActivity());
    }

    /**
     * 广播接收者，接收注册成功、找回密码成功及已注册手机号广播
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the three actions added to the filter in initViews reach this switch.
            switch (intent.getAction()) {
                case "com.gn100.action.REGISTER_SUCCESS":   // 注册成功广播
                    getActivity().finish();
                    break;
                case "com.gn100.action.RETRIEVE_PWD_SUCCESS":  // 找回密码成功广播
                case "com.gn100.action.REGISTERED_PHONE_NUMBER":
                    // username is overwritten here even when the number is invalid. The number
                    // goes into the field only if it is a valid phone number; setText then fires
                    // the username watcher, which refreshes username and the buttons.
                    username = intent.getStringExtra("EXTRA_KEY_PHONE_NUMBER");
                    if (StringUtil.isPhoneNumber(username)) {
                        etUsername.setText(username);
                    }
                    break;
            }
        }
    };

    @Override
    public void initData() {
        super.initData();
        // Setting the field fires usernameWatcher, which recomputes username from the field and
        // enables the code button if the stored name is a valid phone number.
        username = UserManager.getInstance().readUser().username;
        phonePrefix = UserManager.getInstance().getCountryNumber();

        etUsername.setText(username);
        tvPhoneNumberPrefix.setText(phonePrefix);
    }

    /**
     * 释放资源，销毁广播接收者
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(resultReceiver);    // 销毁广播接收者
    }

    @Override
    public void onClick(View v) {
        // Each case matches one id registered in initViews. Any other id does nothing.
        switch (v.getId()) {
            case R.id.iv_clear_username:    // 清除用户输入
                etUsername.getText().clear();
                etUsername.requestFocus();
                break;
            case R.id.iv_clear_password:  // 清除输入的密码或验证码
                etSmsCodeOrPass.getText().clear();
                etSmsCodeOrPass.requestFocus();
                break;
            case R.id.tv_obtain_sms_code:       // 获取验证码
                requestSmsCode();
                break;
            case R.id.btn_login:                 // 登陆
                login();
                break;
            case R.id.tv_register:   // 注册请求
                openRegister();
                break;
            case R.id.tv_retrieve_pass_word:   // 找回密码请求
                openRetrievePassword();
                break;
        }
    }

    /**
     * Only failure is handled: the code button is reset and re-enabled at once, so the user can
     * retry without waiting out the countdown.
     */
    private final GetSmsCodeHttpAction getSmsCodeAction = new GetSmsCodeHttpAction() {

        @Override
        public void onFailure() {
            resetSmsCodeButton(true);
        }
    };

    /**
     * Second step of login: once the server accepts the code, the wait dialog is shown again with
     * the login message. The login is then sent with the same username and code fields.
     */
    private final CheckSmsCodeAction checkSmsCodeAction = new CheckSmsCodeAction() {
        @Override
        public void onCheckSuccess() {   // 验证码校验通过
            DialogUtil.showWaitDialog(getActivity(), R.string.progress_login, false);
            smsLoginAction.login(username, smsCodeOrPass);
        }
    };

    private final SmsLoginHttpAction smsLoginAction = new SmsLoginHttpAction() {
        @Override
        protected void onLoginResult(LoginResult loginResult) {
            // Only newUser values 1 and 0 lead to onLoginSuccess; any other value just cancels the
            // countdown.
            if (loginResult.result.newUser == 1) {  // 新用户登陆成功
                onLoginSuccess();
            } else if (loginResult.result.newUser == 0) {   // 老用户登陆
                onLoginSuccess();
            }
            cancelCountDown();
        }
    };

    /**
     * 跳转到注册界面
     */
    private void openRegister() {
        UIHelper.showRegister(getContext());
    }

    /**
     * 跳转到密码找回界面
     */
    private void openRetrievePassword() {
        // Passes the current username field, which may be empty or not yet validated, together
        // with the screen title.
        UIHelper.showRetrievePassword(getContext(), username,
                getResources().getString(R.string.top_title_retrieve_pwd));
    }

    /**
     * 登陆逻辑，验证用户输入，验证验证码的正确性
     */
    private void login() {
        // The wait dialog is shown before the check starts. The check's success callback in
        // checkSmsCodeAction then continues the chain.
        if (validateLogin()) {
            DialogUtil.showWaitDialog(getActivity(), R.string.progress_check_verification_code, false);
            checkSmsCodeAction.check(username, smsCodeOrPass);
        }
    }

    /**
     * 登陆成功
     */
    private void onLoginSuccess() {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_KEY_REQUEST_CODE", requestCode);
        // Other components learn of the login through this broadcast, and then the hosting
        // activity is closed.
        getContext().sendBroadcast(new Intent("com.gn100.action.USER_CHANGE"));
        getActivity().finish();
    }

    /**
     * 验证用户输入信息合法性
     *
     * @return 如果用户登陆信息合法，返回true，否则返回false
     */
    private boolean validateLogin() {
        // Checks run in this order and stop at the first failure, so exactly one toast appears.
        // For example, an empty number with no network reports only the network error.
        if (!TDevice.hasInternet()) {     // 网络异常
            ToastUtil.showToast(getString(R.string.network_error));
        } else if (TextUtils.isEmpty(username)) {    // 用户名为空
            ToastUtil.showToast(getString(R.string.tip_error_for_username_is_empty));
        } else if (!StringUtil.isPhoneNumber(username)) {   // 用户名格式不对
            ToastUtil.showToast(getString(R.string.tip_error_for_username));
        } else if (!smsCodeRequested) { // 尚未获取验证码
            ToastUtil.showToast(getString(R.string.tip_error_for_please_sms_code));
        } else if (TextUtils.isEmpty(smsCodeOrPass)) {  // 验证码为空
            ToastUtil.showToast(getString(R.string.tip_error_for_verify_is_empty));
        } else {
            return true;
        }
        return false;
    }

    /**
     * 更新登陆按钮使能状态
     */
    private void updateLoginButton() {
        // Reads the code field directly, so smsCodeOrPass is current whenever either watcher
        // fires. username is the value last stored by onUsernameChanged.
        smsCodeOrPass = etSmsCodeOrPass.getText().toString();
        // Enables login for any non-empty number and code. Format and code-request checks are left
        // to validateLogin when the button is tapped.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(smsCodeOrPass)) {
            btnLogin.setEnabled(true);
        } else {
            btnLogin.setEnabled(false);
        }
    }

    /**
     * 用户名发生改变，重置界面的登陆按钮和获取验证码按钮的交互状态
     */
    private void onUsernameChanged() {
        username = etUsername.getText().toString();
        // The code button is enabled only for a number StringUtil accepts. Either way, the reset
        // cancels any countdown and restores the label.
        if (StringUtil.isPhoneNumber(username)) {
            resetSmsCodeButton(true);
        } else {
            resetSmsCodeButton(false);
        }
        updateLoginButton();
    }

    /**
     * 请求服务器发送验证码
     */
    private void requestSmsCode() {
        // Network is checked before the number, so an offline tap shows the network error even
        // when the number is invalid.
        if (!TDevice.hasInternet()) {
            ToastUtil.showNetworkError();
        } else if (validateUsername()) {  // 用户的输入合法
            // The button is disabled and the timer started before the request goes out, so further
            // taps cannot send another request during the countdown. The failure callback
            // re-enables the button early.
            smsCodeRequested = true;
            tvObtainSmsCode.setSelected(true);
            tvObtainSmsCode.setEnabled(false);
            countDownTimer.start(); // 开始倒计时
            getSmsCodeAction.request(username, "4");  // 获取验证码
        }
    }

    /**
     * 验证用户输入的用户名
     *
     * @return 如果用户输入的用户名合法，返回true，否则返回false.
     */
    private boolean validateUsername() {
        // Same first two checks as validateLogin, without the network check, which requestSmsCode
        // does itself.
        if (TextUtils.isEmpty(username)) {  // 输入用户名为空
            ToastUtil.showToast(getString(R.string.tip_error_for_username_is_empty));
        } else if (!StringUtil.isPhoneNumber(username)) {   // 输入用户名格式不合法
            ToastUtil.showToast(getString(R.string.tip_error_for_username));
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the timer so its ticks and onFinish do not touch views once the view hierarchy is
        // destroyed.
        cancelCountDown();
    }

    public void setUsername(String username) {
        // Goes through setText, so the watcher updates username and the buttons just as it does
        // for typed input.
        etUsername.setText(username);
    }

    public String getUsername() {
        // Returns an empty string once the views are unbound and etUsername is null.
        return etUsername != null ? etUsername.getText().toString() : "";
    }
}
