/*
 * Holds one static AsyncHttpClient shared across the app, and posts to paths resolved against a
 * fixed base address.
 */
package com.teldeto.tianyi.ui.student_class.http_action;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.teldeto.tianyi.AppContext;
import com.teldeto.tianyi.util.TLog;

import org.apache.http.HttpEntity;

public class StudentAsycHttpClient {

    public static AsyncHttpClient client = new AsyncHttpClient();    //实例话对象

    /**
     * post方式提交
     */
    public static void post(String url, HttpEntity entity, String contentType, AsyncHttpResponseHandler responseHandler) {
        // Requests are posted under the application context obtained from AppContext.
        client.post(AppContext.getInstance().getApplicationContext(), getAbsoluteURI(url), entity, contentType, responseHandler);
    }

    /**
     * 拼url
     */
    public static String getAbsoluteURI(String url) {
        // The relative path replaces %s, so a path such as a/b is appended after the base's
        // trailing slash, and the full address is logged.
        final String s = String.format("https://www.school-app.example/%s", url);
        TLog.log("BASE_CLIENT", "request:" + s);
        return s;
    }
}
