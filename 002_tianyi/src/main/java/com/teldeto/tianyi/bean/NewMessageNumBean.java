/*
 * Extends Result with one count held as text; compare it as a string or parse it, since it is not
 * an int.
 */
package com.teldeto.tianyi.bean;

/**
 * The number of unread messages, as text ("0" = none).
 */
public class NewMessageNumBean extends Result {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String totalSize;

        public String getTotalSize() {
            return totalSize;
        }
    }
}
