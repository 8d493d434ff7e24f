/*
 * Formats and parses times with SimpleDateFormat in the device's default time zone. A new
 * formatter is built on each call, since one instance is not safe to share between threads.
 * getTimeFormat picks a pattern that callers then pass to formatTime.
 */
package com.teldeto.tianyi.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtil {
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentTime() {
        return getCurrentTime(DEFAULT_PATTERN);
    }

    public static String getCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /**
     * Pattern for showing a time: only the clock for today, month and day for this year, the full
     * date otherwise.
     */
    public static String getTimeFormat(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        // Different years fall back to the full date. DAY_OF_YEAR is compared only after this,
        // because the same day number in different years is not the same day.
        if (now.get(Calendar.YEAR) != time.get(Calendar.YEAR)) {
            return "yyyy-MM-dd HH:mm";
        }
        if (now.get(Calendar.DAY_OF_YEAR) != time.get(Calendar.DAY_OF_YEAR)) {
            return "MM-dd HH:mm";
        }
        return "HH:mm";
    }

    public static long parseToMillis(String value, String pattern) throws ParseException {
        // parse throws ParseException when the text does not match the pattern from its start.
        return new SimpleDateFormat(pattern).parse(value).getTime();
    }

    /**
     * Millis of value read with pattern, or -1 when it cannot be read.
     */
    public static long parseTime(String value, String pattern) {
        try {
            return parseToMillis(value, pattern);
        } catch (ParseException e) {
            return -1;
        }
    }

    /**
     * Seconds from one "yyyy-MM-dd HH:mm:ss" time to another. A start that is missing or cannot
     * be read counts as infinitely long ago (Long.MAX_VALUE), so a cache never stamped is expired.
     */
    public static long getSecondsBetween(String from, String to) {
        if (from == null) {
            return Long.MAX_VALUE;
        }
        try {
            // Integer division truncates, so times 90999 ms apart give 90 seconds. A from later
            // than to gives a negative count.
            return (parseToMillis(to, DEFAULT_PATTERN) - parseToMillis(from, DEFAULT_PATTERN)) / 1000;
        } catch (ParseException e) {
            return Long.MAX_VALUE;
        }
    }
}
