/*
 * cleanCustomCache does the work for every entry point, and deleteRecursively removes each tree
 * from the bottom up.
 */
package com.teldeto.tianyi.cache;

import android.content.Context;

import java.io.File;

/**
 * Empties the app's cache and file directories (the ones AppContext.getCacheSize counts).
 * The directories themselves stay.
 */
public class DataCleanManager {

    public static void cleanInternalCache(Context context) {
        cleanCustomCache(context.getCacheDir());
    }

    /**
     * Empties the files directory.
     */
    public static void cleanAppData(Context context) {
        cleanCustomCache(context.getFilesDir());
    }

    /**
     * Empties dir; a null or missing dir is left alone (the external cache dir is null without
     * external storage).
     */
    public static void cleanCustomCache(File dir) {
        // A plain file passed in by mistake is also skipped, because isDirectory is false for it.
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        for (File child : dir.listFiles()) {
            deleteRecursively(child);
        }
    }

    /**
     * Empties the internal and the external cache directory.
     */
    public static void clearAllCache(Context context) {
        cleanInternalCache(context);
        cleanCustomCache(context.getExternalCacheDir());
    }

    /**
     * Children are deleted first, because File.delete fails on a directory that is not empty. A
     * file that cannot be deleted is left in place and the walk goes on.
     */
    private static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
