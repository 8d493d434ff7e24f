/*
 * Sends the registration fields to the server and runs onRegisterSuccess only when the JSON reply
 * parses and reports OK. Every other outcome ends in a toast: the server's errMsg for a refusal,
 * or the generic failure text for an unparseable body or a failed request.
 */
package com.teldeto.tianyi.ui.mode_login_register.http_action;

import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.bean.Result;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.StringUtil;
import com.teldeto.tianyi.util.ToastUtil;

import org.apache.http.Header;

/**
 * Creates an account from a phone number, its SMS code, a password and a name. The caller's
 * dialog is closed before the hook runs.
 */
public class RegisterHttpAciton {

    public void register(String phone, String smsCode, String password, String name) {
        GN100Api.register(phone, smsCode, password, name, new TextHttpResponseHandler("UTF-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Closed on both paths before parsing, so the dialog is gone even when the hook or
                // a toast follows.
                DialogUtil.dismissDialog();
                Result result = StringUtil.fromJson(responseString, Result.class);
                if (result == null) {
                    ToastUtil.showRequestFailed();
                } else if (result.OK()) {
                    onRegisterSuccess();
                } else {
                    ToastUtil.showToast(result.errMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                DialogUtil.dismissDialog();
                ToastUtil.showRequestFailed();
            }
        });
    }

    /**
     * Empty by default; a subclass overrides it to continue after the account exists.
     */
    public void onRegisterSuccess() {
    }
}
