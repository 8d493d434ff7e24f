/*
 * Extends the package's Result by its full name because the nested class is also called Result,
 * and that name hides the outer one inside this class.
 */
package com.teldeto.tianyi.bean;

/**
 * The order just created for a course; price 0 means the course was free and the user is signed
 * up already.
 */
public class OrderDetail extends com.teldeto.tianyi.bean.Result {
    public Result result;

    public static class Result {
        public double price;
        public String courseTitle;
        public String orderNumber;
        public String orderTime;
        public String orderOutTradeId;
        public String courseId;
        public String orderId;
    }
}
