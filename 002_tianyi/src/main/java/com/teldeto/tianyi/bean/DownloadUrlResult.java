/*
 * Extends Result with a list of clear and url pairs for one lesson.
 */
package com.teldeto.tianyi.bean;

import java.util.List;

/**
 * The HLS download URLs of one lesson, one per definition; the first is the primary one.
 */
public class DownloadUrlResult extends Result {
    public List<ResultBean> result;

    public static class ResultBean {
        public String clear;
        public String url;
    }
}
