/*
 * Reads the preview of a membership order. price, time and title come as text, ready to show, and
 * the getters return them unchanged.
 */
package com.teldeto.tianyi.bean;

/**
 * The preview of a membership order.
 */
public class VipOrderBean extends Result {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String price;
        private String time;
        private String title;

        public String getPrice() {
            return price;
        }

        public String getTime() {
            return time;
        }

        public String getTitle() {
            return title;
        }
    }
}
