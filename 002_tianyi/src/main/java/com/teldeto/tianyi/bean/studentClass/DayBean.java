/*
 * A calendar cell. The no-argument constructor makes an empty cell to fill later; the three-int
 * constructor makes a date key for lookups.
 */
package com.teldeto.tianyi.bean.studentClass;

import java.util.List;

/**
 * One cell of the month grid. Days are equal when year, month and day are; the text form
 * "y-m-d" (not zero-padded) is the date the server is asked about and answers with.
 */
public class DayBean {
    public int year;
    public int month;
    public int day;
    public boolean isCurrent;
    public boolean isNextMoth;
    public List<DataClassBean> data;

    public DayBean() {
    }

    public DayBean(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Only the date counts, so a fresh DayBean(y, m, d) finds the matching grid cell whatever its
     * flags or lessons.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DayBean)) {
            return false;
        }
        DayBean other = (DayBean) o;
        return year == other.year && month == other.month && day == other.day;
    }

    /**
     * Built from the same fields as equals, so equal days hash alike; e.g. year 1, month 2, day 3
     * gives (13 + 2) * 32 + 3 = 483.
     */
    @Override
    public int hashCode() {
        return (year * 13 + month) * 32 + day;
    }

    @Override
    public String toString() {
        return year + "-" + month + "-" + day;
    }
}
