/*
 * Forwards every read and write to BaseApplication's static accessors, so a key set here is seen
 * there and the reverse. The defaults apply when a key was never stored.
 */
package com.teldeto.tianyi.util;

import com.teldeto.tianyi.base.BaseApplication;

/**
 * Preferences of the start screen, kept in the same file as BaseApplication's accessors.
 */
public class SharePreference {

    public static boolean getBooleanPref(String key, boolean defValue) {
        return BaseApplication.getBooleanPref(key, defValue);
    }

    public static String getStringPref(String key, String defValue) {
        return BaseApplication.getStringPref(key, defValue);
    }

    public static void setPref(String key, boolean value) {
        BaseApplication.putBoolean(key, value);
    }

    public static void setPref(String key, String value) {
        BaseApplication.setStringPref(key, value);
    }
}
