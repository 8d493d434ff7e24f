/*
 * Extends Result with one page of course rows: a page count, a page size kept as text, a flag and
 * the row list; every field is read-only from outside through getters.
 */
package com.teldeto.tianyi.bean;

import java.util.List;

/**
 * One page of the courses on the "mine" tab. pageSize "0" means there is no further page.
 */
public class MineCenterBean extends Result {
    private ResultEntity result;

    public ResultEntity getResult() {
        return result;
    }

    public static class ResultEntity {
        private int pageTotal;
        /**
         * Held as a string, unlike pageTotal, so a test for no further page must compare text,
         * e.g. "0".equals(getPageSize()), and not use ==.
         */
        private String pageSize;
        private int isDayCourse;
        private List<DataEntity> data;

        public int getPageTotal() {
            return pageTotal;
        }

        public String getPageSize() {
            return pageSize;
        }

        public int getIsDayCourse() {
            return isDayCourse;
        }

        public List<DataEntity> getData() {
            return data;
        }

        /**
         * longTime is the time learned in seconds; days the days left of the membership.
         */
        public static class DataEntity {
            private int courseId;
            private String courseName;
            private String courseImg;
            /**
             * A long, so large totals fit; e.g. 3725 is 1 hour 2 minutes 5 seconds.
             */
            private long longTime;
            private int isMember;
            private int status;
            private int days;
            /**
             * noteNum is text while the other counts are ints, so it needs parsing before any
             * arithmetic.
             */
            private String noteNum;

            public int getCourseId() {
                return courseId;
            }

            public String getCourseName() {
                return courseName;
            }

            public String getCourseImg() {
                return courseImg;
            }

            public long getLongTime() {
                return longTime;
            }

            public int getIsMember() {
                return isMember;
            }

            public int getStatus() {
                return status;
            }

            public int getDays() {
                return days;
            }

            public String getNoteNum() {
                return noteNum;
            }
        }
    }
}
