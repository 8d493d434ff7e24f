/*
 * Asks the server to send an SMS code to a phone number and sorts the reply into three outcomes. A
 * sent code only shows a confirmation toast and runs no hook. The already-registered reply runs
 * onPhoneNumberRegistered. Every other reply, and a failed request, shows a toast and runs
 * onFailure. No dialog is touched here, unlike the other login actions.
 */
package com.teldeto.tianyi.ui.mode_login_register.http_action;

import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.AppContext;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.bean.Result;
import com.teldeto.tianyi.util.ToastUtil;
import com.teldeto.tianyi.util.StringUtil;

import org.apache.http.Header;

/**
 * Asks the server to send an SMS code. type: "1" register, "4" SMS login.
 */
public class GetSmsCodeHttpAction {

    /** The server's answer to a register code for a number that already has an account. */
    private static final int CODE_PHONE_REGISTERED = 1001;

    public void getSmsCode(String phone, String type) {
        GN100Api.requestVerifyCode(phone, type, new TextHttpResponseHandler("UTF-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Result result = StringUtil.fromJson(responseString, Result.class);
                if (result != null && result.OK()) {
                    ToastUtil.showToast(AppContext.getInstance().getString(R.string.tip_send_verification_code_success));
                } else if (result != null && result.code == CODE_PHONE_REGISTERED) {
                    onPhoneNumberRegistered();
                } else {
                    // A null result means the body was not a parseable Result, so the generic
                    // failure toast stands in for a server message.
                    if (result == null) {
                        ToastUtil.showRequestFailed();
                    } else {
                        ToastUtil.showToast(result.errMsg);
                    }
                    GetSmsCodeHttpAction.this.onFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtil.showRequestFailed();
                GetSmsCodeHttpAction.this.onFailure();
            }
        });
    }

    public void request(String phone, String type) {
        getSmsCode(phone, type);
    }

    /** No code was sent. */
    public void onFailure() {
    }

    /** A register code was asked for a number that already has an account. */
    public void onPhoneNumberRegistered() {
    }
}
