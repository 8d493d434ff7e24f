/*
 * Shows dialogs for the app's screens. The progress dialog lives in one static field shared by all
 * screens, so showing a new one first closes the old one. The many show and dismiss names all end
 * in showWaitDialog and dismissDialog. Confirmation dialogs are built through
 * ConfirmDialog.Builder and are not tracked, so several can be open at once. showShareDialog goes
 * through the system chooser instead of a dialog.
 */
package com.teldeto.tianyi.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.teldeto.tianyi.R;
import com.teldeto.tianyi.widget.dialog.ConfirmDialog;

/**
 * One progress dialog at a time: every show* of a wait/progress/loading message replaces it and
 * every dismiss/hide name closes it. Confirmation and message dialogs use ConfirmDialog.
 */
public class DialogUtil {
    /**
     * Null whenever no progress dialog has been shown since the last dismissDialog; only
     * showWaitDialog assigns it.
     */
    private static ProgressDialog progressDialog;

    public static void showWaitDialog(Context context, int messageId, boolean cancelable) {
        showWaitDialog(context, context.getString(messageId), cancelable);
    }

    public static void showWaitDialog(Context context, String message, boolean cancelable) {
        // Closing the previous dialog first keeps at most one on screen. Without it the old one
        // would stay up with no reference left to dismiss it.
        dismissDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        // cancelable lets Back close the dialog. Touches outside are always ignored, so a stray
        // tap cannot hide a wait that is still running.
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public static void showProgressDialog(Context context, int messageId, boolean cancelable) {
        showWaitDialog(context, messageId, cancelable);
    }

    public static void showProgressDialog(Context context, String message, boolean cancelable) {
        showWaitDialog(context, message, cancelable);
    }

    public static void showProgressMessage(Context context, String message, boolean cancelable) {
        showWaitDialog(context, message, cancelable);
    }

    public static void showLoadingDialog(Context context, String message, boolean cancelable) {
        showWaitDialog(context, message, cancelable);
    }

    public static void showLoading(Context context, String message, boolean cancelable) {
        showWaitDialog(context, message, cancelable);
    }

    public static void dismissDialog() {
        // Checking isShowing avoids dismissing a dialog already closed by Back. The field is
        // cleared either way, so a later call does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public static void hideWaitDialog() {
        dismissDialog();
    }

    public static void dismissProgressDialog() {
        dismissDialog();
    }

    public static void dismissLoadingDialog() {
        dismissDialog();
    }

    public static void dismissLoading() {
        dismissDialog();
    }

    public static void showConfirmDialog(boolean cancelable, Context context, String title, String message,
                                         String positiveText, String negativeText,
                                         DialogInterface.OnClickListener positiveListener,
                                         DialogInterface.OnClickListener negativeListener) {
        // A null negative text or listener is passed straight to the builder; the single-button
        // overload relies on this.
        ConfirmDialog dialog = new ConfirmDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener).create();
        // Set after create, so it applies to the built dialog. Passing false keeps Back from
        // closing it without a choice.
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void showConfirm(boolean cancelable, Context context, String title, String message,
                                   String positiveText, String negativeText,
                                   DialogInterface.OnClickListener positiveListener,
                                   DialogInterface.OnClickListener negativeListener) {
        showConfirmDialog(cancelable, context, title, message, positiveText, negativeText,
                positiveListener, negativeListener);
    }

    public static void showDialog(boolean cancelable, Context context, String title, String message,
                                  String positiveText, String negativeText,
                                  DialogInterface.OnClickListener positiveListener,
                                  DialogInterface.OnClickListener negativeListener) {
        showConfirmDialog(cancelable, context, title, message, positiveText, negativeText,
                positiveListener, negativeListener);
    }

    /**
     * Single-button confirmation; Back closes it without a callback.
     */
    public static void showConfirmDialog(Context context, String title, String message, String positiveText,
                                         DialogInterface.OnClickListener positiveListener) {
        showConfirmDialog(true, context, title, message, positiveText, null, positiveListener, null);
    }

    public static void showMessageDialog(Context context, String title, String message, String positiveText,
                                         DialogInterface.OnClickListener positiveListener) {
        showConfirmDialog(context, title, message, positiveText, positiveListener);
    }

    public static void showMessageDialog(Context context, String message) {
        // The button text comes from R.string.make_sure and its listener does nothing, so the
        // dialog only informs.
        showConfirmDialog(context, null, message, context.getString(R.string.make_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    /**
     * Hands the course title, text and link to the system share sheet. The image url is not
     * shared: a text share carries no image.
     */
    public static void showShareDialog(String imageUrl, String url, String title, String content, Activity activity) {
        // ACTION_SEND with text/plain reaches any app that takes shared text. The subject goes in
        // EXTRA_SUBJECT, and the body joins title, content and url on separate lines.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + content + "\n" + url);
        // createChooser shows the picker every time, with the title as its heading, instead of
        // using a remembered default app.
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
