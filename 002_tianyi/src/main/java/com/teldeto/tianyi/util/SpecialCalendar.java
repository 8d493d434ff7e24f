/*
 * Computes month lengths, first weekdays and weekday names for drawing a month grid. The instance
 * methods hold no state, and the static ones parse date text.
 */
package com.teldeto.tianyi.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Calendar arithmetic for the timetable. Months run 1..12; dates are "yyyy-M-d" text.
 */
public class SpecialCalendar {
    private static final String[] WEEK_NAMES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public boolean isLeapYear(int year) {
        // Gregorian rule: every fourth year is a leap year except centuries, unless the year
        // divides by 400.
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    /**
     * Days of the month; month 0 is taken as the December before January.
     */
    public int getDaysOfMonth(boolean isLeapYear, int month) {
        switch (month) {
            case 2:
                return isLeapYear ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                return 31;
        }
    }

    /**
     * Weekday of the month's first day, 0 = Sunday .. 6 = Saturday.
     */
    public int getWeekdayOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time of day, so only the year, month and day set below count.
        calendar.clear();
        // Calendar months start at 0, hence month - 1.
        calendar.set(year, month - 1, 1);
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * Weekday of the date, 1 = Monday .. 7 = Sunday.
     */
    public static int getWeekdayOfDate(String date) throws ParseException {
        int day = dayOfWeek(date);
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7. Sunday moves to 7 and the rest drop by
        // one, so Monday 2 gives 1.
        return day == Calendar.SUNDAY ? 7 : day - 1;
    }

    /**
     * e.g. "周一".
     */
    public static String getWeekName(String date) throws ParseException {
        // WEEK_NAMES starts with Sunday, matching DAY_OF_WEEK minus one.
        return WEEK_NAMES[dayOfWeek(date) - 1];
    }

    private static int dayOfWeek(String date) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new SimpleDateFormat("yyyy-M-d").parse(date));
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
}
