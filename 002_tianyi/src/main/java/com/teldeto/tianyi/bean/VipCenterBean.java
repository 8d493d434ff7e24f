/*
 * Reads the membership-center answer: result holds the memberships the user has and the plan
 * groups on offer, each group being a duration in days with its list of plans. ListBean implements
 * the adapter's multi-item interface, so plans can sit as items in an expandable list. The getters
 * return the parsed values unchanged.
 */
package com.teldeto.tianyi.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * The user's memberships (userInfo) and the membership plans on offer, grouped by duration
 * (memberList).
 */
public class VipCenterBean extends Result {
    /**
     * Null when the response carries no result object.
     */
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<UserInfoEntity> userInfo;
        private List<MemberListBean> memberList;

        public List<UserInfoEntity> getUserInfo() {
            return userInfo;
        }

        public List<MemberListBean> getMemberList() {
            return memberList;
        }

        /**
         * A membership the user holds; remainder is the days left.
         */
        public static class UserInfoEntity {
            private String memberId;
            private String memberName;
            private String endTime;
            /**
             * The days left come as an int, while endTime comes as text.
             */
            private int remainder;

            public String getMemberId() {
                return memberId;
            }

            public String getMemberName() {
                return memberName;
            }

            public String getEndTime() {
                return endTime;
            }

            public int getRemainder() {
                return remainder;
            }
        }

        /**
         * The plans lasting the given number of days.
         */
        public static class MemberListBean {
            /**
             * The group's duration in days; each plan inside it also carries its own memberDay.
             */
            private int day;
            private List<ListBean> list;

            public int getDay() {
                return day;
            }

            public List<ListBean> getList() {
                return list;
            }

            /**
             * One plan: a membership bought for memberDay days; the sub-item of a Level0Item.
             */
            public static class ListBean implements MultiItemEntity {
                private String memberId;
                private String memberName;
                private int memberDay;
                private int objectType;
                /**
                 * The price is kept as text and shown as sent, not computed.
                 */
                private String price;

                public String getMemberId() {
                    return memberId;
                }

                public String getMemberName() {
                    return memberName;
                }

                public int getMemberDay() {
                    return memberDay;
                }

                public int getObjectType() {
                    return objectType;
                }

                public String getPrice() {
                    return price;
                }

                /**
                 * Always returns 1, so every plan is laid out with the view type the adapter
                 * registers for 1.
                 */
                @Override
                public int getItemType() {
                    return 1;
                }
            }
        }
    }
}
