/*
 * Extends Result with one page of favourite rows behind getters; every field is private with no
 * setter, so the object is read-only to callers.
 */
package com.teldeto.tianyi.bean;

import java.util.List;

/**
 * One page of the user's favourite courses.
 */
public class MyStoreBean extends Result {
    private ResultEntity result;

    public ResultEntity getResult() {
        return result;
    }

    public static class ResultEntity {
        /**
         * page is text while totalPage is an int, so a last-page check comparing the two needs
         * Integer.parseInt first.
         */
        private String page;
        private int totalPage;
        private List<DataEntity> data;

        public String getPage() {
            return page;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public List<DataEntity> getData() {
            return data;
        }

        public static class DataEntity {
            private int courseId;
            private String courseName;
            private String courseImg;
            private int userTotal;
            /**
             * The price is text, not a number; parse it before summing or formatting.
             */
            private String price;

            public int getCourseId() {
                return courseId;
            }

            public String getCourseName() {
                return courseName;
            }

            public String getCourseImg() {
                return courseImg;
            }

            public int getUserTotal() {
                return userTotal;
            }

            public String getPrice() {
                return price;
            }
        }
    }
}
