/*
 * Extends Result with one entry per lesson plan, each reusing DownloadUrlResult.ResultBean for its
 * list of clear and url pairs.
 */
package com.teldeto.tianyi.bean;

import java.util.List;

/**
 * The download URLs of every lesson of a course, for downloading them all at once.
 */
public class DownloadUrBatchlResult extends Result {
    public List<ResultBean> result;

    public static class ResultBean {
        public String planId;
        public String planName;
        public String planDesc;
        public String duration;
        public List<DownloadUrlResult.ResultBean> downUrl;
    }
}
