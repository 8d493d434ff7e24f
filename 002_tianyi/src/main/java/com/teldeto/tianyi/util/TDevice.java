/*
 * Answers device questions through AppContext's single application context: network state, screen
 * metrics, installed version, storage permission, SIM state and foreground state. Methods that
 * take no Context rely on AppContext.getInstance being set before they run. The alias names
 * forward to getNetworkType, getVersionName and hasPermission.
 */
package com.teldeto.tianyi.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.teldeto.tianyi.AppContext;

import java.io.File;

/**
 * Facts about the device: network, screen, app version, permissions.
 */
public class TDevice {
    /** getNetworkType: no network. */
    public static final int NETWORK_NONE = 0;
    /** getNetworkType: Wi-Fi. */
    public static final int NETWORK_WIFI = 1;
    /** getNetworkType: any other connected network (mobile data, ethernet...). */
    public static final int NETWORK_MOBILE = 2;

    /**
     * 0 = no network, 1 = Wi-Fi, 2 = another connected network.
     */
    public static int getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) AppContext.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the info is null, and a network still being set up is not
        // connected; both count as none.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Every type other than Wi-Fi, wired included, reports as mobile, so isWifi is the only
        // way to tell Wi-Fi apart.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    public static boolean hasInternet() {
        return getNetworkType() != NETWORK_NONE;
    }

    public static boolean isNetworkAvailable() {
        return hasInternet();
    }

    public static boolean isWifi() {
        return getNetworkType() == NETWORK_WIFI;
    }

    public static boolean isWifiOpen() {
        return isWifi();
    }

    public static float getScreenWidth() {
        // Pixels in the current orientation, returned as a float for arithmetic with dpToPixel.
        return AppContext.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    public static float dpToPixel(float dp) {
        // Not rounded: 5dp at density 2.625 is 13.125, and an int cast, as in
        // HomepageMoreTypeUtil, gives 13.
        return dp * AppContext.getInstance().getResources().getDisplayMetrics().density;
    }

    public static void setFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void hideSoftKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is found through the view's window token, and flags 0 hides it however it
        // was opened.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int getVersionCode() {
        return getVersionCode(AppContext.getInstance().getPackageName());
    }

    /**
     * Version code of the installed package, -1 when it is not installed.
     */
    public static int getVersionCode(String packageName) {
        try {
            return AppContext.getInstance().getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static String getVersionName() {
        try {
            return AppContext.getInstance().getPackageManager()
                    .getPackageInfo(AppContext.getInstance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty name, not null, when the package lookup fails.
            return "";
        }
    }

    public static String getAppVersionName() {
        return getVersionName();
    }

    /**
     * Whether external storage may be written. The request code (110 in the app) names that
     * permission; this only checks.
     */
    public static boolean hasPermission(Activity activity, int requestCode) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Like hasPermission, but asks the user when it is missing; the answer comes to the activity's
     * onRequestPermissionsResult with requestCode.
     */
    public static boolean checkPermission(Activity activity, int requestCode) {
        if (hasPermission(activity, requestCode)) {
            return true;
        }
        // requestPermissions returns at once, so false means the caller must wait for the answer
        // rather than retry the write now.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        return false;
    }

    public static boolean hasSimCard(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only READY counts: an absent card, a PIN-locked card or any other unready card gives
        // false.
        return manager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Opens the system installer for the APK, shared through the app's FileProvider
     * (authority "<package>.fileprovider").
     */
    public static void installApk(Context context, File apkFile) {
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths that
        // provider is configured to share.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a context that is not an activity start the installer, and the read grant
        // lets the installer open the content uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null, which is treated as not in the foreground.
        if (manager.getRunningAppProcesses() == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            // Matches only the process named exactly like the package, so secondary processes of
            // the app are ignored.
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
