/*
 * Gives the app's external cache directory, which is null when shared storage is unavailable.
 */
package com.teldeto.tianyi.util;

import android.content.Context;

import java.io.File;

public class MethodsCompat {

    public static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }
}
