/*
 * Reads one page of a membership's course list. result carries the page number and the page count,
 * the courses on this page, and memberInfo with the membership's name, description, expiry and the
 * durations it can be bought for. The getters only return the parsed values.
 */
package com.teldeto.tianyi.bean;

import java.util.List;

/**
 * One page of a membership's courses with the membership's details and its durations on offer.
 */
public class VipCourseListBean extends Result {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        /**
         * page and totalPage arrive as ints, so a caller loading more can compare them directly;
         * e.g. page 2 of totalPage 3 leaves one more page.
         */
        private int page;
        private int totalPage;
        private List<DataBean> data;
        private MemberInfoBean memberInfo;

        public int getPage() {
            return page;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public List<DataBean> getData() {
            return data;
        }

        public MemberInfoBean getMemberInfo() {
            return memberInfo;
        }

        public static class DataBean {
            private int courseId;
            private String courseName;
            private String thumbMed;
            private String price;
            private int userTotal;
            /**
             * An int flag from the server, kept exactly as sent.
             */
            private int isMember;

            public int getCourseId() {
                return courseId;
            }

            public String getCourseName() {
                return courseName;
            }

            public String getThumbMed() {
                return thumbMed;
            }

            public String getPrice() {
                return price;
            }

            public int getUserTotal() {
                return userTotal;
            }

            public int getIsMember() {
                return isMember;
            }
        }

        /**
         * endTime "0" or empty means the user is not a member; remainder is the days left.
         */
        public static class MemberInfoBean {
            private int objectType;
            private String memberName;
            private String descript;
            private String endTime;
            /**
             * Kept separately from endTime, so the days left can be shown without parsing a date.
             */
            private int remainder;
            /**
             * One entry for each duration on offer, in the order the server sends them.
             */
            private List<DaysBean> days;

            public int getObjectType() {
                return objectType;
            }

            public String getMemberName() {
                return memberName;
            }

            public String getDescript() {
                return descript;
            }

            public String getEndTime() {
                return endTime;
            }

            public int getRemainder() {
                return remainder;
            }

            public List<DaysBean> getDays() {
                return days;
            }

            /**
             * day is the button text, memberDay the duration in days.
             */
            public static class DaysBean {
                /**
                 * This is text only; the duration as a number is memberDay.
                 */
                private String day;
                private int memberDay;

                public String getDay() {
                    return day;
                }

                public int getMemberDay() {
                    return memberDay;
                }
            }
        }
    }
}
