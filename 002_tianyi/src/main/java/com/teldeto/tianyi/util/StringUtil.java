/*
 * Text helpers: JSON parsing through one shared Gson, checks for emptiness, numbers and phone
 * formats, and formatting of play times and url parameters. The many names for JSON parsing and
 * number checks forward to fromJson, parseInt and isMobileNumber.
 */
package com.teldeto.tianyi.util;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class StringUtil {
    /**
     * Gson keeps no per-call state, so one instance serves every parse.
     */
    private static final Gson gson = new Gson();

    /**
     * The JSON text as an object of the class, or null when it is empty or does not parse.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            // Any failure, whether bad syntax or a type mismatch, is logged with the class and
            // text and turned into null.
            TLog.error("StringUtil", "cannot parse " + clazz.getSimpleName() + ": " + json);
            return null;
        }
    }

    public static <T> T jsonToObject(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    public static <T> T jsonToBean(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    public static <T> T parseJson(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    public static int parseInt(String text, int defValue) {
        try {
            // Integer.parseInt throws NumberFormatException for null, so null also gets defValue.
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * 0 for null or non-numeric text.
     */
    public static int toInt(String text) {
        return parseInt(text, 0);
    }

    /**
     * A mainland China mobile number: 11 digits starting with 13..19.
     */
    public static boolean isMobileNumber(String text) {
        // matches needs the whole text to fit, so spaces or a +86 prefix fail.
        return text != null && text.matches("1[3-9]\\d{9}");
    }

    public static boolean isPhoneNumber(String text) {
        return isMobileNumber(text);
    }

    /**
     * A phone number of any country without its prefix: 5 to 15 digits.
     */
    public static boolean isValidPhoneNumber(String text) {
        return text != null && text.matches("\\d{5,15}");
    }

    public static boolean containsChinese(String text) {
        for (int i = 0; i < text.length(); i++) {
            // Checks single UTF-16 units, so only the basic CJK block and extension A count.
            Character.UnicodeBlock block = Character.UnicodeBlock.of(text.charAt(i));
            if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A) {
                return true;
            }
        }
        return false;
    }

    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatTime(int millis) {
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            // 3725000 ms is 3725 s: hours 1, minutes 62 % 60 = 2, giving "1:02:05". 125000 ms
            // gives "02:05".
            return String.format("%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The query parameters of the url ("a.html?type=1&id=5" gives type=1, id=5).
     */
    public static Map<String, String> getUrlParams(String url) {
        Map<String, String> params = new HashMap<String, String>();
        // Everything after the first '?' is treated as the query, so a fragment stays in the last
        // value.
        int start = url.indexOf('?');
        if (start < 0) {
            return params;
        }
        for (String pair : url.substring(start + 1).split("&")) {
            int eq = pair.indexOf('=');
            // eq > 0 skips pairs with no '=' or with an empty name. Values are not decoded, and a
            // repeated name keeps its last value.
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }
}
