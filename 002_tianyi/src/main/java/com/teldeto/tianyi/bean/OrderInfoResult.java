/*
 * Extends Result with one preview object whose prices are strings; getStringTotal turns them into
 * BigDecimal so the subtraction has no binary rounding.
 */
package com.teldeto.tianyi.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The preview of a course order, and the answer to applying a coupon code (code, disPirce,
 * disCodeId). Prices are decimal texts.
 */
public class OrderInfoResult extends Result {
    public ResultBean result;

    /**
     * Serializable: the coupon answer is handed back to BuildOrderActivity in an Intent.
     */
    public static class ResultBean implements Serializable {
        public int courseType;
        public String title;
        public String thumbMed;
        public String price;
        public String planNum;
        public String finishPla;
        public String notFinishPlan;
        public String planName;
        public String planTime;
        public String code;
        public String disPirce;
        public String disCodeId;

        /**
         * The price to pay: price less the coupon discount.
         */
        public String getStringTotal() {
            // Both texts must be set and numeric: a null throws NullPointerException and bad text
            // NumberFormatException. For example "99.00" less "10.5" gives "88.50"; toPlainString
            // keeps exponent notation out.
            return new BigDecimal(price).subtract(new BigDecimal(disPirce)).toPlainString();
        }
    }
}
