/*
 * Holds a code and a list of id and name pairs; it does not extend Result, so it has its own
 * public code and no errMsg or OK().
 */
package com.teldeto.tianyi.bean;

import java.util.List;

/**
 * The regions the user may pick on the personalisation screen.
 */
public class IndividualityAddressResult {
    public int code;
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
