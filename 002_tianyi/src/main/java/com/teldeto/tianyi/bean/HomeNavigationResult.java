/*
 * Extends Result with a list of tab entries, each a name and a URL; the fields have getters only,
 * so nothing in this code sets them.
 */
package com.teldeto.tianyi.bean;

import java.util.List;

/**
 * The extra tabs of the home page, each a web page.
 */
public class HomeNavigationResult extends Result {
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private String navName;
        private String navUrl;

        public String getNavName() {
            return navName;
        }

        public String getNavUrl() {
            return navUrl;
        }
    }
}
