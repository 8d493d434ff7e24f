/*
 * Formats prices with BigDecimal so two-decimal rounding is exact. Text that is not a number
 * throws NumberFormatException.
 */
package com.teldeto.tianyi.util;

import android.content.Context;

import java.math.BigDecimal;

public class NumberUtil {

    /**
     * A price for display: "¥" and two decimals ("12.5" gives "¥12.50").
     */
    public static String formatPrice(Context context, String price) {
        return "¥" + formatPrice(price);
    }

    /**
     * A price as a plain amount with two decimals ("12.5" gives "12.50"), as handed to payment.
     */
    public static String formatPrice(String price) {
        // HALF_UP rounding: "12.345" gives "12.35".
        return new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static String formatNumber(double price) {
        // Going through String.valueOf makes 0.1 give "0.10" instead of its binary expansion.
        return formatPrice(String.valueOf(price));
    }
}
