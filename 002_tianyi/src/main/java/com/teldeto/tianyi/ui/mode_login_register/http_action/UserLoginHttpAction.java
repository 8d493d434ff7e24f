/*
 * Sends a phone number and password to the server and, on a good reply, saves a User built from
 * the result along with the cookie from the response headers. The static handleLoginResponse holds
 * that shared work so SMS login can reuse it. It returns null on any failure, so callers only need
 * a null check. After it succeeds, the two hooks run in order: onSuccess, then onLoginSuccess.
 */
package com.teldeto.tianyi.ui.mode_login_register.http_action;

import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.AppContext;
import com.teldeto.tianyi.UserManager;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.bean.LoginResult;
import com.teldeto.tianyi.bean.User;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.StringUtil;
import com.teldeto.tianyi.util.ToastUtil;

import org.apache.http.Header;

/**
 * Logs in with a phone number and password. On success the user and the session cookie the server
 * set (config "cookie", which the browser hands its pages) are stored, then the hooks run; the
 * caller's dialog is closed first.
 */
public class UserLoginHttpAction {

    public void login(final String username, final String password) {
        GN100Api.login(username, password, new TextHttpResponseHandler("UTF-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Dialog closing and toasts are already done inside handleLoginResponse, so this
                // path adds nothing on null.
                LoginResult result = handleLoginResponse(responseString, headers, username, password);
                if (result != null) {
                    UserLoginHttpAction.this.onSuccess(result);
                    onLoginSuccess(result);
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
     * Closes the dialogs and parses a login answer. When it is OK the user is saved and the
     * result returned; otherwise the error is shown and null returned.
     */
    static LoginResult handleLoginResponse(String responseString, Header[] headers, String username, String password) {
        DialogUtil.dismissDialog();
        LoginResult result = StringUtil.fromJson(responseString, LoginResult.class);
        if (result == null) {
            ToastUtil.showRequestFailed();
            return null;
        }
        if (!result.OK()) {
            ToastUtil.showToast(result.errMsg);
            return null;
        }
        // Fields are copied one by one from result.result. The username and password come from the
        // request, not the reply, and password is null for SMS login.
        User user = new User();
        user.uid = result.result.uid;
        user.token = result.result.token;
        user.name = result.result.name;
        user.mobile = result.result.mobile;
        user.large = result.result.large;
        user.medium = result.result.medium;
        user.small = result.result.small;
        user.type = result.result.type;
        user.teacherStatus = result.result.teacherStatus;
        user.username = username;
        user.password = password;
        UserManager.getInstance().saveUser(user);
        // Every Set-Cookie header overwrites the same config key, so when there are several
        // headers only the last value is kept. The name test ignores case because HTTP header
        // names are case-insensitive.
        for (Header header : headers) {
            if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
                AppContext.getInstance().setConfig("cookie", header.getValue());
            }
        }
        return result;
    }

    protected void onSuccess(LoginResult result) {
    }

    protected void onLoginSuccess(LoginResult result) {
    }
}
