/*
 * Holds one queued lesson download with its ids, texts, status and byte counters, and turns a byte
 * count into short display text.
 */
package com.teldeto.tianyi.bean;

import java.util.Locale;

/**
 * One lesson video in the download queue (a row of DownloadVideoProvider).
 * downLoadStatus: 0 waiting, 1 downloading, 2 paused, 3 done, 4 failed.
 */
public class DownLoadVideoInfo {
    public int planId;
    public String courseId;
    public String classId;
    public String uid;
    public String courseName;
    public String sectionName;
    public String sectionDesc;
    public String image;
    public String duration;
    public String downLoadUrl;
    public String videoHost;
    public String definition;
    public String downloadPath;
    public String filderDesc;
    public int downLoadStatus;
    public int videoLength;
    public int videoCurrentLength;
    public int is_see;
    public long size;
    public long time;

    public String formatSize() {
        return formatSize(size);
    }

    /**
     * Byte count as text, e.g. 512 gives "512B" and 1572864 gives "1.5M".
     */
    public static String formatSize(long bytes) {
        // A negative count also lands here, e.g. -5 gives "-5B".
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024 * 1024) {
            // Locale.US keeps the decimal separator a dot on every device; rounding can show the
            // next unit's boundary, e.g. 1048575 gives "1024.0K".
            return String.format(Locale.US, "%.1fK", bytes / 1024.0);
        }
        if (bytes < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.1fM", bytes / (1024.0 * 1024));
        }
        // Gigabytes get two decimals, e.g. 3221225472 gives "3.00G".
        return String.format(Locale.US, "%.2fG", bytes / (1024.0 * 1024 * 1024));
    }
}
