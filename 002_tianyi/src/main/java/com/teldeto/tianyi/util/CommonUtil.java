/*
 * Starts the app's screens from places that may not hold an Activity, such as a push tap. Both
 * entry points build an explicit Intent and go through start, which adds a new-task flag when
 * needed.
 */
package com.teldeto.tianyi.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.teldeto.tianyi.ui.BrowserActivity;
import com.teldeto.tianyi.ui.CourseDetailActivity;

import org.json.JSONObject;

public class CommonUtil {

    /**
     * Opens the url in the app's BrowserActivity.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("browser_url", url);
        start(context, intent);
    }

    /**
     * Handles a tapped push message. Its custom payload is a JSON object: {"courseId":"12"} opens
     * that course, {"url":"http://..."} opens the page; anything else is ignored.
     */
    public static void handlePushCustom(Context context, String custom) {
        try {
            JSONObject json = new JSONObject(custom);
            // optString gives an empty string for a missing key, so both checks below cover absent
            // and empty values. When both keys are present, the course wins.
            String courseId = json.optString("courseId");
            String url = json.optString("url");
            if (!TextUtils.isEmpty(courseId)) {
                Intent intent = new Intent(context, CourseDetailActivity.class);
                intent.putExtra("EXTRA_KEY_COURSE_ID", courseId);
                start(context, intent);
            } else if (!TextUtils.isEmpty(url)) {
                openUrl(context, url);
            }
        } catch (Exception e) {
            // Malformed JSON lands here and is only logged, so nothing opens.
            TLog.error("CommonUtil", "push custom not handled: " + custom);
        }
    }

    private static void start(Context context, Intent intent) {
        // The push handler passes the application context, which needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
