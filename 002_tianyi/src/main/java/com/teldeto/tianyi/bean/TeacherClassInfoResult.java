/*
 * Extends Result with one ResultBean holding three parts: info with the teacher's profile, course
 * wrapping the course list, and plan as a direct list. Every field is private and read through
 * getters only, with no setters. No list starts initialised, so any part the answer lacks is null.
 */
package com.teldeto.tianyi.bean;

import java.util.List;

/**
 * A teacher's profile (info), one page of the teacher's courses (course.list) and trial lessons
 * (plan).
 */
public class TeacherClassInfoResult extends Result {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private TeacherInfoBean info;
        /**
         * course is an object around the list, not the list itself, so reaching the courses takes
         * getCourse().getList() and two null checks.
         */
        private CourseBean course;
        private List<PlanBean> plan;

        public TeacherInfoBean getInfo() {
            return info;
        }

        public CourseBean getCourse() {
            return course;
        }

        public List<PlanBean> getPlan() {
            return plan;
        }

        /**
         * Profile of one teacher: counts as ints, score as a double, every other item as text.
         */
        public static class TeacherInfoBean {
            private String thumbMed;
            private int userTotal;
            private int courseCount;
            /**
             * courseTotalTime and years are text, so any arithmetic needs parsing.
             */
            private String courseTotalTime;
            private int isFav;
            private String name;
            /**
             * A double here, while avg_score in HomePageCourseListBean.TeachersBean is text, so
             * showing both the same way needs conversion.
             */
            private double score;
            private String address;
            private String title;
            private String college;
            private String years;
            private String subject;
            private String taughtGrade;
            private String desc;

            public String getThumbMed() {
                return thumbMed;
            }

            public int getUserTotal() {
                return userTotal;
            }

            public int getCourseCount() {
                return courseCount;
            }

            public String getCourseTotalTime() {
                return courseTotalTime;
            }

            public int getIsFav() {
                return isFav;
            }

            public String getName() {
                return name;
            }

            public double getScore() {
                return score;
            }

            public String getAddress() {
                return address;
            }

            public String getTitle() {
                return title;
            }

            public String getCollege() {
                return college;
            }

            public String getYears() {
                return years;
            }

            public String getSubject() {
                return subject;
            }

            public String getTaughtGrade() {
                return taughtGrade;
            }

            public String getDesc() {
                return desc;
            }
        }

        public static class CourseBean {
            private List<ListBean> list;

            public List<ListBean> getList() {
                return list;
            }

            /**
             * courseType 1 live, 2 recorded, 3 offline.
             */
            public static class ListBean {
                /**
                 * courseId is an int here, as in the home page beans, while PlanBean.planId is a
                 * String.
                 */
                private int courseId;
                private String thumbMed;
                private String title;
                private int userTotal;
                /**
                 * A float can lose cents, e.g. 19.99f is stored as 19.9899997711...; format it
                 * with two decimals before display.
                 */
                private float price;
                private int courseType;

                public int getCourseId() {
                    return courseId;
                }

                public String getThumbMed() {
                    return thumbMed;
                }

                public String getTitle() {
                    return title;
                }

                public int getUserTotal() {
                    return userTotal;
                }

                public float getPrice() {
                    return price;
                }

                public int getCourseType() {
                    return courseType;
                }
            }
        }

        /**
         * A trial lesson holding only string ids and texts, with no course id to link back.
         */
        public static class PlanBean {
            /**
             * planId is text, so pass it on as a string and compare it with equals.
             */
            private String planId;
            private String sectionName;
            private String thumbMed;
            private String sectionDesc;

            public String getPlanId() {
                return planId;
            }

            public String getSectionName() {
                return sectionName;
            }

            public String getThumbMed() {
                return thumbMed;
            }

            public String getSectionDesc() {
                return sectionDesc;
            }
        }
    }
}
