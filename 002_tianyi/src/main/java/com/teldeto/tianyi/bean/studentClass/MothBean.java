/*
 * A month page. The constructor creates all 42 cells, so callers can set their fields without null
 * checks. hashCode uses the same fields as equals.
 */
package com.teldeto.tianyi.bean.studentClass;

/**
 * One month page: a grid of 6 weeks x 7 days, all cells created up front. Months are equal when
 * year and month (moth) are. isRequest marks a month whose lessons have been loaded.
 */
public class MothBean {
    public int year;
    public int moth;
    public DayBean[] dayNumbers = new DayBean[42];
    public boolean isRequest;

    public MothBean() {
        for (int i = 0; i < dayNumbers.length; i++) {
            dayNumbers[i] = new DayBean();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MothBean)) {
            return false;
        }
        MothBean other = (MothBean) o;
        return year == other.year && moth == other.moth;
    }

    @Override
    public int hashCode() {
        // For example, year 1 and moth 2 give 1 * 13 + 2 = 15.
        return year * 13 + moth;
    }
}
