/*
 * Runs phone-number login. Text watchers copy both fields into username and password and enable
 * the login button only when both are non-empty, and focus listeners show a clear icon only for a
 * focused, non-empty field. A login click checks the network, the phone format and a password
 * length of 6 to 20, then shows a wait dialog and hands the credentials to UserLoginHttpAction. On
 * success it broadcasts USER_CHANGE and finishes the activity. A receiver registered in initViews
 * and removed in onDestroy reacts to registration and password-recovery results.
 */
package com.teldeto.tianyi.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.teldeto.tianyi.ui.mode_login_register.http_action.UserLoginHttpAction;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.SimpleTextWatcher;
import com.teldeto.tianyi.util.StringUtil;
import com.teldeto.tianyi.util.TDevice;
import com.teldeto.tianyi.util.ToastUtil;
import com.teldeto.tianyi.util.UIHelper;

public class UserLoginFragment extends CommonFragment {
    /**
     * These fields are package-private so the view binder can assign and clear them.
     */
    @Bind(R.id.tv_phone_number_prefix) TextView tvPhoneNumberPrefix;
    @Bind(R.id.et_username) AutoCompleteTextView etUsername;
    @Bind(R.id.iv_clear_username) ImageView ivClearUsername;
    @Bind(R.id.et_sms_code_or_password) AutoCompleteTextView etSmsCodeOrPassword;
    @Bind(R.id.iv_clear_password) ImageView ivClearPassword;
    @Bind(R.id.btn_login) Button btnLogin;
    @Bind(R.id.tv_retrieve_pass_word) TextView tvRetrievePassWord;
    @Bind(R.id.tv_register) TextView tvRegister;

    /**
     * 用户名
     */
    private String username;
    /**
     * 密码
     */
    private String password;
    /**
     * Only displayed in the prefix view; login does not send it.
     */
    private String phonePrefix;
    /**
     * Only placed into the intent built in onLoginSuccess.
     */
    private final int requestCode = 0;
    private final TextWatcher usernameWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            // The clear icon is hidden while the field is empty.
            ivClearUsername.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
            updateLoginButton();
        }
    };
    private final View.OnFocusChangeListener usernameFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Guards against a focus change arriving after unbind has nulled the icon field.
            if (ivClearUsername != null) {
                ivClearUsername.setVisibility(
                        hasFocus && !TextUtils.isEmpty(etUsername.getText().toString())
                                ? View.VISIBLE : View.INVISIBLE);
            }
        }
    };
    private final TextWatcher passwordWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            ivClearPassword.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
            updateLoginButton();
        }
    };
    private final View.OnFocusChangeListener passwordFocusListener =
            new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (ivClearPassword != null) {
                        ivClearPassword.setVisibility(
                                hasFocus && !TextUtils.isEmpty(
                                        etSmsCodeOrPassword.getText().toString())
                                        ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            };
    /**
     * The keyboard's Done action clicks the login button. Returning false leaves the event
     * unconsumed.
     */
    private final TextView.OnEditorActionListener editorActionListener =
            new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        btnLogin.performClick();
                    }
                    return false;
                }
            };
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.gn100.action.REGISTER_SUCCESS":
                    // A completed registration closes the whole login activity.
                    getActivity().finish();
                    break;
                case "com.gn100.action.RETRIEVE_PWD_SUCCESS":
                case "com.gn100.action.REGISTERED_PHONE_NUMBER":
                    // The number is copied into username, but it is shown in the field only when
                    // it passes the phone check. A shown number then passes through the watcher,
                    // which recopies it into username.
                    username = intent.getStringExtra("EXTRA_KEY_PHONE_NUMBER");
                    if (StringUtil.isPhoneNumber(username)) etUsername.setText(username);
                    break;
            }
        }
    };
    private DoubleClickExitHelper doubleClickExitHelper;
    /**
     * Only onSuccess is overridden here; it hands control back to the fragment.
     */
    UserLoginHttpAction loginHttpAction = new UserLoginHttpAction() {
        @Override
        protected void onSuccess(LoginResult result) {
            UserLoginFragment.this.onLoginSuccess();
        }
    };

    private void updateLoginButton() {
        // Runs on every keystroke in either field, so login and retrievePassword always read the
        // current text.
        username = etUsername.getText().toString();
        password = etSmsCodeOrPassword.getText().toString();

        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            btnLogin.setEnabled(true);
        } else {
            btnLogin.setEnabled(false);
        }
    }

    @Override protected int getLayoutId() {
        return R.layout.fragment_user_login;
    }

    @Override public void initViews(View view) {
        super.initViews(view);
        etUsername.addTextChangedListener(usernameWatcher);
        etUsername.setOnFocusChangeListener(usernameFocusListener);
        etSmsCodeOrPassword.addTextChangedListener(passwordWatcher);
        etSmsCodeOrPassword.setOnFocusChangeListener(passwordFocusListener);
        etSmsCodeOrPassword.setOnEditorActionListener(editorActionListener);
        tvPhoneNumberPrefix.setOnClickListener(this);
        ivClearUsername.setOnClickListener(this);
        ivClearPassword.setOnClickListener(this);
        tvRetrievePassWord.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        // Masks the second field as a password.
        etSmsCodeOrPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.gn100.action.REGISTER_SUCCESS");
        filter.addAction("com.gn100.action.RETRIEVE_PWD_SUCCESS");
        filter.addAction("com.gn100.action.REGISTERED_PHONE_NUMBER");
        // Registered on the fragment's context; onDestroy unregisters the same receiver.
        getContext().registerReceiver(loginReceiver, filter);

        doubleClickExitHelper = new DoubleClickExitHelper(getActivity());
    }

    @Override public void onClick(View v) {
        // The superclass handles the click first; ids without a case here are ignored.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_clear_username:
                etUsername.getText().clear();
                etUsername.requestFocus();
                break;
            case R.id.iv_clear_password:
                etSmsCodeOrPassword.getText().clear();
                etSmsCodeOrPassword.requestFocus();
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_register:
                openRegister();
                break;
            case R.id.tv_retrieve_pass_word:
                retrievePassword();
                break;
        }
    }

    private void openRegister() {
        UIHelper.showRegister(getContext());
    }

    private void login() {
        if (validateInput()) {
            // This uses the values last copied by updateLoginButton, which validateInput has just
            // checked.
            DialogUtil.showWaitDialog(getActivity(), R.string.progress_login, false);
            loginHttpAction.login(username, this.password);
        }
    }

    private void retrievePassword() {
        // username may be null if nothing was typed and no stored user name existed.
        UIHelper.showRetrievePassword(getContext(), username, "找回密码?");
    }

    /**
     * The checks run in order, and the first failure shows its toast and returns false. For
     * example, a 5- or 21-character password fails the 6 to 20 length check after the phone check
     * has passed.
     */
    private boolean validateInput() {
        if (!TDevice.isNetworkAvailable()) {
            ToastUtil.showErrorToast(getString(R.string.network_error));
        } else if (TextUtils.isEmpty(username)) {
            ToastUtil.showErrorToast(getString(R.string.tip_error_for_username_is_empty));
        } else if (!StringUtil.isPhoneNumber(username)) {
            ToastUtil.showErrorToast(getString(R.string.tip_error_for_username));
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.showErrorToast(getString(R.string.tip_error_for_password_is_empty));
        } else if (password.length() < 6 || password.length() > 20) {
            ToastUtil.showErrorToast(getString(R.string.tip_error_for_password));
        } else {
            return true;
        }

        return false;
    }

    @Override public void initData() {
        super.initData();
        // Restores the last user's name and country prefix. If the watchers are already attached,
        // setText triggers them and updates the button.
        username = UserManager.getInstance().readUser().username;
        phonePrefix = UserManager.getInstance().getCountryNumber();

        etUsername.setText(username);
        tvPhoneNumberPrefix.setText(this.phonePrefix);
    }

    private void onLoginSuccess() {
        Intent data = new Intent();
        // Builds an intent holding requestCode; the broadcast below sends a separate plain intent.
        data.putExtra("EXTRA_KEY_REQUEST_CODE", requestCode);
        getContext().sendBroadcast(new Intent("com.gn100.action.USER_CHANGE"));
        getActivity().finish();
    }

    public void setUsername(String username) {
        // Only sets the text; the watcher then updates the username field and the button.
        etUsername.setText(username);
    }

    public String getUsername() {
        // Returns an empty string once the view has been unbound.
        return etUsername != null ? etUsername.getText().toString() : "";
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initViews.
        getContext().unregisterReceiver(loginReceiver);
    }
}
