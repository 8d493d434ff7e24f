/*
 * Turns the server's reply to a student-info save into feedback on screen. Every outcome first
 * dismisses the shared progress dialog. On success, what happens next depends on the JSON code
 * field and on which kind of activity was passed in. Both failure overloads are handled, because
 * the HTTP library calls one or the other depending on whether the error body parsed as JSON.
 */
package com.teldeto.tianyi.base;

import android.app.Activity;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.teldeto.tianyi.ui.ChoiceSchoolActivity;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.ToastUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Answer to saving the student's school, grade or name (GN100Api.setStudentInfo). Dismisses the
 * progress dialog. On success the school screen hands the choice on (confirmSchool) and any other
 * screen closes; otherwise the server's message or a request-failed toast is shown.
 */
public class BaseStudentJsonHttpResponseHandler extends JsonHttpResponseHandler {

    /**
     * The screen that started the save, used to close it or to hand the choice on.
     */
    private final Activity activity;

    public BaseStudentJsonHttpResponseHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        DialogUtil.dismissProgressDialog();
        // A missing code reads as -1, so a reply without one counts as an error. For example,
        // {"code":0} succeeds, while {"code":3,"errMsg":"x"} shows x.
        if (response.optInt("code", -1) != 0) {
            ToastUtil.showToast(response.optString("errMsg"));
        } else if (activity instanceof ChoiceSchoolActivity) {
            ((ChoiceSchoolActivity) activity).confirmSchool();
        } else {
            // The screen closes only after a successful save, so on an error the user stays where
            // they are.
            activity.finish();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        DialogUtil.dismissProgressDialog();
        ToastUtil.showRequestFailed();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        DialogUtil.dismissProgressDialog();
        ToastUtil.showRequestFailed();
    }
}
