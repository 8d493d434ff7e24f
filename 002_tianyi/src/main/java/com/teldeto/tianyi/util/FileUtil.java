/*
 * File helpers for showing and clearing cache size, plus the cached start-screen image.
 * getSplashPath fixes that image's location in the app's private files directory, and
 * isSplashValid and deleteSplash both work on that path.
 */
package com.teldeto.tianyi.util;

import android.graphics.BitmapFactory;

import com.teldeto.tianyi.AppContext;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtil {

    /**
     * Total size in bytes of the files under dir (0 for a missing directory, e.g. no external
     * cache dir).
     */
    public static long getDirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        // Recurses into subdirectories, so the sum counts every nested file, not only direct
        // children.
        for (File file : dir.listFiles()) {
            size += getDirSize(file);
        }
        return size;
    }

    public static long getDirectorySize(File dir) {
        return getDirSize(dir);
    }

    /**
     * e.g. 512 gives "512B", 1536 gives "1.50KB", 3145728 gives "3.00MB".
     */
    public static String formatFileSize(long size) {
        DecimalFormat format = new DecimalFormat("0.00");
        // Thresholds use 1024, so 1048575 bytes still shows in KB, as "1024.00KB".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * Deletes the file or the directory with everything in it.
     */
    public static void deleteDir(String path) {
        delete(new File(path));
    }

    public static void deleteFile(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        // Children are deleted first because File.delete fails on a directory that is not empty.
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Extension without the dot ("png" for "a/b.png"), or "" when there is none.
     */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        // Only the last path part is examined, so "a.b/c" gives "" and "x." gives "".
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * Where the start-screen ad image is cached.
     */
    public static String getSplashPath() {
        // The file lives in internal storage, so it needs no storage permission and is removed
        // with the app.
        return new File(AppContext.getInstance().getFilesDir(), "splash_image").getAbsolutePath();
    }

    /**
     * True when the cached start-screen image exists and decodes as an image.
     */
    public static boolean isSplashValid() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header, so no pixels are decoded. A missing or unreadable file leaves no
        // positive size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(getSplashPath(), options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    public static void deleteSplash() {
        new File(getSplashPath()).delete();
    }
}
