/*
 * Public-field bean for one page of the category search. Paging counters are ints, while course
 * ids and prices are strings.
 */
package com.teldeto.tianyi.bean;

import java.util.List;

/**
 * One page of the category search: courses plus the subject (attr) and grade (cate) filters.
 */
public class ClassifySearchResult {
    public ResultBean result;

    public static class ResultBean {
        /**
         * The counters default to 0 when the reply omits them.
         */
        public int page;
        public int totalPage;
        public int total;
        public DataBean data;
    }

    public static class DataBean {
        public List<CourseBean> course;
        public List<AttrBean> attr;
        public List<CateBean> cate;
    }

    public static class CourseBean {
        public String courseId;
        public String courseName;
        public int courseType;
        public int isMember;
        public int status;
        public String planName;
        public String planTime;
        public int userNum;
        public int planCount;
        public String courseImg;
        public int feeType;
        public String price;
        /**
         * teacherName is the only private course field, so it is read through its getter.
         */
        private String teacherName;

        public String getTeacherName() {
            return teacherName;
        }
    }

    /**
     * isCheck is set locally to mark the selected filter.
     */
    public static class AttrBean {
        public int id;
        public String name;
        public boolean isCheck;
    }

    /**
     * Same shape as AttrBean; isCheck starts false, so no filter begins selected.
     */
    public static class CateBean {
        public int id;
        public String name;
        public boolean isCheck;
    }
}
