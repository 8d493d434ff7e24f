/*
 * Sends a phone number and code to the server and reports the verdict through overridable hooks.
 * The request is asynchronous. Both response paths close the dialog first, then either parse the
 * JSON Result or show the generic failure toast. Only a parsed Result whose OK() is true reaches
 * the hooks.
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
 * Checks an SMS code against the server. The caller's dialog is closed before a hook runs;
 * a wrong code or a failed request only shows a toast.
 */
public class CheckSmsCodeAction {

    public void checkSmsCode(String phone, String code) {
        GN100Api.checkVerifyCode(phone, code, new TextHttpResponseHandler("UTF-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                DialogUtil.dismissDialog();
                Result result = StringUtil.fromJson(responseString, Result.class);
                // An answer that cannot be parsed as a Result is treated like a failed request.
                if (result == null) {
                    ToastUtil.showRequestFailed();
                } else if (result.OK()) {
                    // Both hooks run, onSuccess first, so a subclass may override either one.
                    CheckSmsCodeAction.this.onSuccess();
                    onCheckSuccess();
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

    public void check(String phone, String code) {
        checkSmsCode(phone, code);
    }

    /** The code is right. */
    public void onSuccess() {
    }

    /** The code is right. */
    public void onCheckSuccess() {
    }
}
