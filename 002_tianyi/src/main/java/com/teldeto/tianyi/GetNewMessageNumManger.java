/*
 * Holds the unread-message count as a string that screens share, fetched from the server for
 * logged-in users. A successful reply with a total other than "0" replaces the count and notifies
 * the HaveNewMssageObservable observers, and screens then call showNewMessageNum to show or hide
 * their badge. Opening the message screen through clearNewMessageNum resets the count to "0" and
 * notifies the observers again.
 */
package com.teldeto.tianyi;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.bean.NewMessageNumBean;
import com.teldeto.tianyi.observable.HaveNewMssageObservable;
import com.teldeto.tianyi.util.TLog;
import com.teldeto.tianyi.util.UIHelper;

import org.apache.http.Header;
import org.json.JSONObject;

public class GetNewMessageNumManger {
    private Context context;
    private static GetNewMessageNumManger instance;
    private final String tag = GetNewMessageNumManger.class.getCanonicalName();
    private final int pageSize = 100;
    private boolean requesting = false;
    /**
     * Compared as text, so the exact string "0" is the only value that hides the badge.
     */
    public String newMessageNum = "0";
    private final int timeout = 10 * 1000;

    /**
     * 构造方法
     */
    private GetNewMessageNumManger(Context context) {
        this.context = context;
    }

    /**
     * The first context is kept for opening the login and message screens, and later arguments are
     * ignored.
     */
    public static GetNewMessageNumManger getInstance(Context context) {
        if (instance == null) {
            instance = new GetNewMessageNumManger(context);
        }
        return instance;
    }

    /**
     * 获取通知
     */
    public void fetchNewMessageNum() {
        // For users who are not logged in, no request is sent and the count stays as it is.
        if (isLoggedIn()) {
            TLog.info(tag, "getConnMessage()");
            GN100Api.getNewMessageNum(responseHandler);

        }
    }

    /**
     * 是否登陆
     */
    private boolean isLoggedIn() {
        return UserManager.getInstance().isLoggedIn();
    }

    public void release() {

    }

    private final JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler("UTF-8") {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            TLog.info(tag, response.toString());
            try {
                Gson gson = new Gson();
                NewMessageNumBean bean = gson.fromJson(response.toString(),
                    NewMessageNumBean.class);
                // 解析通知数目
                if (bean.OK()) {
                    String newMessageNumber = bean.getResult().getTotalSize();
                    // A zero total is ignored, so a reply can only set the count to a non-zero
                    // value. Resetting it to "0" is left to clearNewMessageNum. Of the parse
                    // errors, only JsonSyntaxException is caught.
                    if (!newMessageNumber.equals("0")) {
                        newMessageNum = newMessageNumber;
                        HaveNewMssageObservable.getInstance().notifyObservers();
                    }
                }

            }
            catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
            JSONObject errorResponse) {
            // A failure is only logged, and the count keeps its last value.
            TLog.info(tag, "获取数据失败");
        }
    };

    /**
     * 清除通知消息
     */
    public void clearNewMessageNum(View view) {
        // Users who are not logged in are sent to login, with the badge and the count left
        // untouched.
        if (!UserManager.getInstance().isLoggedIn()) {
            UIHelper.showLoginActivity(context);
        }
        else {
            view.setVisibility(View.GONE);
            newMessageNum = "0";
            HaveNewMssageObservable.getInstance().notifyObservers();
            UIHelper.showMessageActivity(context);
        }
    }

    /**
     * Example: with the count "5", the view is shown and its text set to "5"; with "0", the view
     * is hidden.
     */
    public void showNewMessageNum(View view, TextView textView) {
        if (!newMessageNum.equals("0")) {
            view.setVisibility(View.VISIBLE);
            textView.setText(newMessageNum + "");
        }
        else {
            view.setVisibility(View.GONE);
        }
    }
}
