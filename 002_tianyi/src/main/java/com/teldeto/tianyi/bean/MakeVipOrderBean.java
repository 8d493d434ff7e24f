/*
 * Extends Result with one order: price, number, time, trade id and order id, all kept as text and
 * exposed only through getters.
 */
package com.teldeto.tianyi.bean;

/**
 * The membership order just created, to be paid.
 */
public class MakeVipOrderBean extends Result {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        /**
         * price is a string, so it has to be parsed before any sum; nothing here checks that it is
         * numeric.
         */
        private String price;
        private String orderNumber;
        private String orderTime;
        private String orderOutTradeId;
        private String orderId;

        public String getPrice() {
            return price;
        }

        public String getOrderNumber() {
            return orderNumber;
        }

        public String getOrderTime() {
            return orderTime;
        }

        public String getOrderOutTradeId() {
            return orderOutTradeId;
        }

        public String getOrderId() {
            return orderId;
        }
    }
}
