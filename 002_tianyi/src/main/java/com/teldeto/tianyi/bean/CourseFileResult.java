/*
 * Extends Result with a list of attachment entries, each carrying a type, name, size text,
 * download link and format.
 */
package com.teldeto.tianyi.bean;

import java.util.List;

/**
 * The files (attachments) of a class.
 */
public class CourseFileResult extends Result {
    public List<ResultBean> result;

    public static class ResultBean {
        public int attachType;
        public String attachName;
        public String fileSize;
        public String downUrl;
        public String fileFormat;
    }
}
