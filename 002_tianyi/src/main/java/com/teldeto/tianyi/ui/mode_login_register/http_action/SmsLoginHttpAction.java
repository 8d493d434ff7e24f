/*
 * Sends a phone number and SMS code for login and hands a successful reply to onLoginResult.
 * Parsing, error toasts, closing the dialog and saving the user are shared with the password login
 * through UserLoginHttpAction.handleLoginResponse.
 */
package com.teldeto.tianyi.ui.mode_login_register.http_action;

import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.bean.LoginResult;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.ToastUtil;

import org.apache.http.Header;

/**
 * Logs in with a phone number and SMS code; the server creates the account of a new number
 * (result.newUser 1). On success the user is stored, then the hook runs.
 */
public class SmsLoginHttpAction {

    public void login(final String phone, String code) {
        GN100Api.smsLogin(phone, code, new TextHttpResponseHandler("UTF-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The password argument is null here, so the saved User has no password. A null
                // return means handleLoginResponse has already shown the error.
                LoginResult result = UserLoginHttpAction.handleLoginResponse(responseString, headers, phone, null);
                if (result != null) {
                    onLoginResult(result);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                DialogUtil.dismissDialog();
                ToastUtil.showRequestFailed();
            }
        });
    }

    protected void onLoginResult(LoginResult loginResult) {
    }
}
