/*
 * Sends "collect" and "cancel collect" requests for a course from the current screen, showing a
 * progress dialog during the call and a toast with the outcome. A single response handler serves
 * both kinds of request, and the operationType field, set just before each request, tells it which
 * messages and which listener apply. Listeners registered by the screen hear about success only,
 * and the network state is checked before any request is sent.
 */
package com.teldeto.tianyi;

import android.app.Activity;

import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.bean.Result;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.StringUtil;
import com.teldeto.tianyi.util.TDevice;
import com.teldeto.tianyi.util.TLog;
import com.teldeto.tianyi.util.ToastUtil;
import com.teldeto.tianyi.util.UIHelper;

import org.apache.http.Header;

public class CourseStoreManger {
    private Activity activity;
    private static CourseStoreManger instance;
    private OnStoreCourseListener storeListener;
    private OnCancelStoreCourseListener cancelStoreListener;
    private final String tag = CourseStoreManger.class.getCanonicalName();
    /**
     * 0 means collect and 1 means cancel. The value is read when the response arrives, so it
     * reflects the most recently sent request.
     */
    private int operationType = 0;

    private CourseStoreManger(Activity activity) {
        this.activity = activity;
    }

    /**
     * The static field holds one instance. A call with a different activity builds a fresh
     * instance with no listeners and operationType 0.
     */
    public static CourseStoreManger getInstance(Activity activity) {
        // Each course screen gets its own instance, so stacked course screens keep their own
        // activity and listeners.
        if (null == instance || instance.activity != activity) {
            instance = new CourseStoreManger(activity);
        }
        return instance;
    }

    /**
     * After this call, the next getInstance with any non-null activity replaces the instance.
     */
    public void clearActivity() {
        activity = null;
    }

    /**
     * 收藏点播回调
     */
    public interface OnStoreCourseListener {
        public void onStoreSuccess();
    }

    /**
     * 取消收藏点播回调
     */
    public interface OnCancelStoreCourseListener {
        public void onCancelSuccess();
    }

    public void setOnStoreCourseListener(OnStoreCourseListener listener) {
        this.storeListener = listener;
    }

    public void setOnCancelStoreCourseListener(OnCancelStoreCourseListener listener) {
        this.cancelStoreListener = listener;
    }

    /**
     * 收藏点播
     * 
     * @param courseId
     */
    public void storeCourse(String courseId) {
        try {
            // Users who are not logged in are sent to the login screen instead, with no dialog and
            // no request.
            if (UserManager.getInstance().isLoggedIn()) {
                if (checkNetwork()) {
                    DialogUtil.showProgressDialog(activity, R.string.course_detail_collect_ing, true);
                    operationType = 0;// 收藏
                    GN100Api.storeCourse(courseId, responseHandler);
                }
            }
            else {
                UIHelper.showLoginActivity(activity);
            }
        }
        catch (Exception e) {
            // Exceptions raised while starting the request are only printed.
            e.printStackTrace();
        }
    }

    /**
     * 取消收藏点播
     * 
     * @param courseId
     */
    public void cancelStoreCourse(String courseId) {
        // Unlike storeCourse, this method does no login check.
        if (checkNetwork()) {
            DialogUtil.showProgressDialog(activity, R.string.course_detail_cancel_collect_ing, true);
            operationType = 1;// 取消收藏
            GN100Api.cancelStoreCourse(courseId, responseHandler);
        }
    }

    /**
     * 接口请求返回
     */
    private final TextHttpResponseHandler responseHandler = new TextHttpResponseHandler(
        "UTF-8") {

        // On an HTTP failure the handler dismisses the dialog and shows the failure message chosen
        // by operationType.
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString,
            Throwable throwable) {
            TLog.debug(tag, responseString + " = onFailure");
            DialogUtil.dismissProgressDialog();
            showOperationFailed();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            TLog.debug(tag, responseString + " = onSuccess");
            DialogUtil.dismissProgressDialog();
            // A reply that does not parse into a Result, or whose OK() is false, is treated as a
            // failure.
            Result result = StringUtil.fromJson(responseString, Result.class);
            if (result != null && result.OK()) {
                onOperationSuccess();
            }
            else {
                showOperationFailed();
            }
        }
    };

    /**
     * 操纵结果回调，失败提示信息.
     */
    private void showOperationFailed() {
        if (operationType == 0) {
            ToastUtil.showFailureToast(R.string.course_detail_collect_failure);
        }
        else {
            ToastUtil.showFailureToast(R.string.course_detail_cancel_collect_failure);
        }
    }

    /**
     * 操作成功回调接口
     */
    private void onOperationSuccess() {
        // For a collect, the toast is shown before the listener is called. For a cancel, the
        // listener is called first and the toast comes after.
        if (operationType == 0) {
            ToastUtil.showSuccessToast(R.string.course_detail_collect_success);
            if (storeListener != null) {
                storeListener.onStoreSuccess();
            }
        }
        else {
            if (cancelStoreListener != null) {
                cancelStoreListener.onCancelSuccess();
            }
            ToastUtil.showSuccessToast(R.string.course_detail_cancel_collect_success);
        }
    }

    /**
     * 检查网络.
     * 
     * @return
     */
    private boolean checkNetwork() {
        // Only a network type of "unknown" counts as offline; in that case the method shows a
        // toast and the request is not sent.
        if ("unknown".equals(TDevice.getNetworkType())) {
            ToastUtil.showToast("请检查您的网络");
            return false;
        }
        return true;
    }
}
