/*
 * Wraps android.util.Log so the info, debug and error calls all go through one switch; logEnabled
 * is public and static, so any code can silence every call at once, and info and logInfo both
 * write at Log.i level.
 */
package com.teldeto.tianyi.util;

import android.util.Log;

/**
 * Logcat output that the app can switch off (logEnabled).
 */
public class TLog {
    public static boolean logEnabled = true;

    public static void log(String tag, String message) {
        if (logEnabled) {
            Log.i(tag, message);
        }
    }

    public static void info(String tag, String message) {
        log(tag, message);
    }

    public static void logInfo(String tag, String message) {
        log(tag, message);
    }

    public static void debug(String tag, String message) {
        if (logEnabled) {
            Log.d(tag, message);
        }
    }

    public static void logDebug(String tag, String message) {
        debug(tag, message);
    }

    public static void error(String tag, String message) {
        if (logEnabled) {
            Log.e(tag, message);
        }
    }
}
