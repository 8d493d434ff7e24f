/*
 * Shows short toasts over the application context rather than a screen, so a toast can be raised
 * from code that holds no activity. Every variant ends in showToast(String); the int forms first
 * resolve a string resource through the application context, and the fixed helpers at the end each
 * pick one resource.
 */
package com.teldeto.tianyi.util;

import android.widget.Toast;

import com.teldeto.tianyi.AppContext;
import com.teldeto.tianyi.R;

/**
 * Short toasts over the application context. The many names are the forms the screens use.
 */
public class ToastUtil {

    public static void showToast(String message) {
        // LENGTH_SHORT is used for every variant, so errors and tips stay on screen equally long.
        Toast.makeText(AppContext.getInstance(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int messageId) {
        // The id must name a string resource; getString throws Resources.NotFoundException for an
        // id that does not resolve.
        showToast(AppContext.getInstance().getString(messageId));
    }

    public static void show(String message) {
        showToast(message);
    }

    public static void showToastMessage(String message) {
        showToast(message);
    }

    public static void showShortToast(String message) {
        showToast(message);
    }

    public static void showShortToast(int messageId) {
        showToast(messageId);
    }

    public static void showTipToast(String message) {
        showToast(message);
    }

    public static void showTipToast(int messageId) {
        showToast(messageId);
    }

    public static void showPromptToast(String message) {
        showToast(message);
    }

    public static void showInfoToast(String message) {
        showToast(message);
    }

    public static void showNoticeToast(String message) {
        showToast(message);
    }

    public static void showWarning(String message) {
        showToast(message);
    }

    public static void showSuccessToast(int messageId) {
        showToast(messageId);
    }

    public static void showErrorToast(String message) {
        showToast(message);
    }

    public static void showError(String message) {
        showToast(message);
    }

    public static void showFailureToast(int messageId) {
        showToast(messageId);
    }

    public static void showNetworkError() {
        // The four fixed helpers map one situation each to a string resource, so their wording
        // lives in the resources, not in callers.
        showToast(R.string.network_error);
    }

    public static void showNoNetwork() {
        showToast(R.string.tip_no_internet);
    }

    public static void showRequestFailed() {
        showToast(R.string.loading_failed);
    }

    public static void showConnectionError() {
        showToast(R.string.tip_connect_time_exception);
    }
}
