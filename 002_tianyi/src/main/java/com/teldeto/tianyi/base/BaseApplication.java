/*
 * Keeps a static reference to the running Application so that static helpers can reach
 * SharedPreferences without being passed a Context. The many public names are aliases routed
 * through three private read/write pairs, one each for String, int and boolean. Writes go through
 * apply, so they are visible in memory at once and reach disk in the background.
 */
package com.teldeto.tianyi.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.teldeto.tianyi.AppConfig;

/**
 * Application base. All static accessors below read and write ONE SharedPreferences file, so a
 * value stored under one accessor name is read under any other of the same type. A key keeps the
 * type it was written with (SharedPreferences throws ClassCastException on a mismatch); e.g.
 * first_install holds the version code as an int. getProperty/setProperty use the AppConfig
 * properties file, as AppContext's getConfig/setConfig do.
 */
public class BaseApplication extends Application {

    /**
     * Renaming this starts every user on an empty store, since values saved under the old name are
     * no longer read.
     */
    private static final String PREF_NAME = "tianyi_preferences";

    /**
     * Null until onCreate runs. Every static accessor goes through preferences(), so calling one
     * earlier throws NullPointerException.
     */
    private static Application app;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned after super.onCreate; from here on the static accessors work.
        app = this;
    }

    public static Application getApp() {
        return app;
    }

    /**
     * These are instance methods, not static ones, because AppConfig.getInstance is given this
     * Application as its Context.
     */
    public String getProperty(String key) {
        return AppConfig.getInstance(this).getProperty(key);
    }

    public void setProperty(String key, String value) {
        AppConfig.getInstance(this).setProperty(key, value);
    }

    /**
     * Looked up on every call; the framework caches the instance per file name, so repeated calls
     * return the same object.
     */
    private static SharedPreferences preferences() {
        return app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static String readStringValue(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    private static void writeString(String key, String value) {
        // apply updates the in-memory values immediately, so a read right after this call already
        // sees the new value even before the file is written.
        preferences().edit().putString(key, value).apply();
    }

    /**
     * getInt throws ClassCastException if the key was stored with another type, e.g. a String
     * written under the same key by set.
     */
    private static int readIntValue(String key, int defValue) {
        return preferences().getInt(key, defValue);
    }

    private static void writeInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    private static boolean readBooleanValue(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    private static void writeBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    // ---------------------------------------- String

    public static String get(String key, String defValue) {
        // Every string getter returns defValue when the key is missing, and null is an accepted
        // default.
        return readStringValue(key, defValue);
    }

    public static void set(String key, String value) {
        // Passing null as value removes the key, as putString treats null the same as remove.
        writeString(key, value);
    }

    public static String getStringPref(String key, String defValue) {
        return readStringValue(key, defValue);
    }

    public static void setStringPref(String key, String value) {
        writeString(key, value);
    }

    public static String getStringPreference(String key, String defValue) {
        return readStringValue(key, defValue);
    }

    public static void setStringPreference(String key, String value) {
        writeString(key, value);
    }

    public static String readString(String key, String defValue) {
        return readStringValue(key, defValue);
    }

    public static void saveString(String key, String value) {
        writeString(key, value);
    }

    public static String getConfig(String key, String defValue) {
        return readStringValue(key, defValue);
    }

    public static void putConfig(String key, String value) {
        writeString(key, value);
    }

    /**
     * putConfig and saveConfig write the same string preference; neither touches the AppConfig
     * properties used by setProperty.
     */
    public static void saveConfig(String key, String value) {
        writeString(key, value);
    }

    public static String getCache(String key, String defValue) {
        return readStringValue(key, defValue);
    }

    public static void saveCache(String key, String value) {
        writeString(key, value);
    }

    /**
     * Time of the last successful first-page load of a CommonListFragment list, under its cache
     * key; null if never loaded.
     */
    public static String getLastRefreshTime(String key) {
        // The null default lets callers tell a list that never loaded apart from any stored time.
        return readStringValue(key, null);
    }

    public static void setLastRefreshTime(String key, String time) {
        writeString(key, time);
    }

    /**
     * Same for CommonRecyclerListFragment lists.
     */
    public static String getRefreshTime(String key) {
        // Reads the same store as getLastRefreshTime, so a key used by both list kinds holds one
        // shared time.
        return readStringValue(key, null);
    }

    public static void setRefreshTime(String key, String time) {
        writeString(key, time);
    }

    // ---------------------------------------- int

    public static int getPreferenceInt(String key, int defValue) {
        // Every int getter returns defValue for a missing key and throws ClassCastException if the
        // key holds a String or boolean.
        return readIntValue(key, defValue);
    }

    public static void setPreferenceInt(String key, int value) {
        writeInt(key, value);
    }

    public static int getIntPref(String key, int defValue) {
        return readIntValue(key, defValue);
    }

    public static void setIntPref(String key, int value) {
        writeInt(key, value);
    }

    public static int getIntPreference(String key, int defValue) {
        return readIntValue(key, defValue);
    }

    public static int readInt(String key, int defValue) {
        return readIntValue(key, defValue);
    }

    public static void saveInt(String key, int value) {
        writeInt(key, value);
    }

    public static int getConfigInt(String key, int defValue) {
        return readIntValue(key, defValue);
    }

    public static void setConfigInt(String key, int value) {
        writeInt(key, value);
    }

    // ---------------------------------------- boolean

    public static boolean getBoolean(String key, boolean defValue) {
        return readBooleanValue(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        writeBoolean(key, value);
    }

    public static boolean getBooleanConfig(String key, boolean defValue) {
        return readBooleanValue(key, defValue);
    }

    public static void setBooleanConfig(String key, boolean value) {
        writeBoolean(key, value);
    }

    /**
     * Writes a boolean, although getConfig reads strings. A key saved here must be read with a
     * boolean getter such as getBoolean; getConfig would throw ClassCastException.
     */
    public static void setConfig(String key, boolean value) {
        writeBoolean(key, value);
    }

    public static boolean getBooleanPref(String key, boolean defValue) {
        return readBooleanValue(key, defValue);
    }

    public static boolean getBooleanPreference(String key, boolean defValue) {
        return readBooleanValue(key, defValue);
    }

    public static void setBooleanPreference(String key, boolean value) {
        writeBoolean(key, value);
    }

    /**
     * Returns defValue for a missing key; a key written as an int or String makes getBoolean throw
     * ClassCastException.
     */
    public static boolean readBoolean(String key, boolean defValue) {
        return readBooleanValue(key, defValue);
    }
}
