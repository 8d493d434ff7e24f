/*
 * Reads the student's lessons per day. Because time uses DayBean's text form, a day's entry is
 * found by comparing time with DayBean.toString().
 */
package com.teldeto.tianyi.bean.studentClass;

import com.teldeto.tianyi.bean.Result;

import java.util.List;

/**
 * The student's lessons per day; time is the day as "y-m-d", not zero-padded (DayBean's text).
 */
public class StudentClassInfoResult extends Result {
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private String time;
        /**
         * Holds the same element type as DayBean.data, so a day's list can be handed over as is.
         */
        private List<DataClassBean> data;

        public String getTime() {
            return time;
        }

        public List<DataClassBean> getData() {
            return data;
        }
    }
}
