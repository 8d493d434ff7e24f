/*
 * Holds page numbers and a total in ResultBean and the order rows in DataBean; without Result as
 * parent it has no code or errMsg.
 */
package com.teldeto.tianyi.bean;

import java.util.List;

/**
 * One page of the user's orders. objectType 1 is a course order, anything else a membership.
 * orderStatus is "initial", "success", "cancel" or "expired".
 */
public class MyOrderResult {
    public ResultBean result;

    public static class ResultBean {
        public int page;
        public int totalPage;
        public int total;
        public List<DataBean> data;
    }

    public static class DataBean {
        public int objectType;
        public String courseId;
        public String orderSn;
        public String imgUrl;
        public String courseTitle;
        public String memberName;
        public String orderStatus;
        public String createTime;
        public String outTradeId;
        public String orderId;
        /**
         * price is text, and courseId is a String here, unlike the int courseId of the home page
         * beans.
         */
        public String price;
    }
}
