/*
 * Holds only nested types: the outer class has no fields, ResultEntity holds just AdEntity, and
 * CourseEntity describes one row that may nest further CourseEntity rows in listData.
 */
package com.teldeto.tianyi.bean;

import java.util.List;

/**
 * The old home page's parts: a banner ad and the course rows (a grid of courses or a special).
 * listType 0/1 is a course grid (listData), 2 a special.
 */
public class HomeResult {

    public static class ResultEntity {

        public static class AdEntity {
            public String image;
            public String url;
        }
    }

    public static class CourseEntity {
        public int courseId;
        public String courseName;
        public String courseImage;
        public String stime;
        public String sectionName;
        public String listTag;
        public String trySee;
        public String status;
        public String isSign;
        public String planId;
        public int listType;
        public String listPId;
        public String listId;
        /**
         * Rows nest to any depth through this list, which is null unless set, so code walking it
         * must check at every level.
         */
        public List<CourseEntity> listData;
        public String specialName;
        public String specialImage;
        public String specialUrl;
    }
}
