/*
 * Holds one page of search hits, with page numbers and totals in ResultBean and course rows in
 * Course; it does not extend Result.
 */
package com.teldeto.tianyi.bean;

import java.util.List;

/**
 * One page of the keyword search.
 */
public class SearchResult {
    public ResultBean result;

    public static class ResultBean {
        public int total;
        public int page;
        public int totalPage;
        public List<Course> data;
    }

    public static class Course {
        public String courseId;
        public String title;
        public int feeType;
        public String price;
        public int courseType;
        public int isMember;
        public int status;
        public String planName;
        public String planTime;
        public int userTotal;
        public int planCount;
        public String thumbMed;
        /**
         * Unlike its public siblings this field is private with only a getter, so callers read it
         * through getTeacherName.
         */
        private String teacherName;

        public String getTeacherName() {
            return teacherName;
        }
    }
}
