/*
 * Holds a code and a result with one url; it does not extend Result.
 */
package com.teldeto.tianyi.bean;

/**
 * The answer to a portrait upload: the URL of the stored image.
 */
public class SetUserHead {
    public int code;
    public ResultBean result;

    public static class ResultBean {
        public String url;
    }
}
