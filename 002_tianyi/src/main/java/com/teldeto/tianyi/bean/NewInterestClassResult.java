/*
 * ResultBean wraps a list of DataBeanX, and each DataBeanX wraps a list of DataBean, so reaching a
 * grade takes getResult and two getData steps. id and name have getters only, while isSelecter is
 * public and starts false on every entry.
 */
package com.teldeto.tianyi.bean;

import java.util.List;

/**
 * The category tree: stages (DataBeanX), each with its grades (DataBean). isSelecter is set
 * locally to mark the chosen entry.
 */
public class NewInterestClassResult {
    public int code;
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private List<DataBeanX> data;

        public List<DataBeanX> getData() {
            return data;
        }

        public static class DataBeanX {
            private int id;
            private String name;
            private List<DataBean> data;
            /**
             * Nothing here clears other entries when one is marked, so keeping a single selection
             * is up to the caller.
             */
            public boolean isSelecter;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public List<DataBean> getData() {
                return data;
            }

            public static class DataBean {
                private int id;
                private String name;
                public boolean isSelecter;

                public int getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }
            }
        }
    }
}
