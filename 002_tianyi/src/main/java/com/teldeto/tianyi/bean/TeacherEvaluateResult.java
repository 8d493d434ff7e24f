/*
 * Carries one page of a teacher's evaluations as read from JSON: result wraps total and the list
 * of entries, and each entry is one student's comment with its course, class, section and score,
 * all kept as text. The getters only hand back the parsed fields, and nothing is computed here.
 */
package com.teldeto.tianyi.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a teacher's evaluations; total is the count of all of them, as text.
 */
public class TeacherEvaluateResult extends Result {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        /**
         * A number sent as a string, so a caller that needs arithmetic must parse it first, e.g.
         * "25" becomes 25.
         */
        private String total;
        private List<DataBean> data;

        public String getTotal() {
            return total;
        }

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {
            private String userImage;
            private String userName;
            private String content;
            private String time;
            private String course;
            /**
             * The JSON key is "class", which is a Java keyword, so the field takes another name
             * and the annotation maps it back to that key.
             */
            @SerializedName("class")
            private String classX;
            private String section;
            private String score;

            public String getUserImage() {
                return userImage;
            }

            public String getUserName() {
                return userName;
            }

            public String getContent() {
                return content;
            }

            public String getTime() {
                return time;
            }

            public String getCourse() {
                return course;
            }

            public String getClassX() {
                return classX;
            }

            public String getSection() {
                return section;
            }

            public String getScore() {
                return score;
            }
        }
    }
}
