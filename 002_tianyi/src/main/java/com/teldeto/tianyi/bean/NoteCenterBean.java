/*
 * Extends Result with one page of notes: page, pageSize and totalPage as ints and the notes in
 * items, each a set of public strings.
 */
package com.teldeto.tianyi.bean;

import java.util.List;

/**
 * One page of the user's notes of a class.
 */
public class NoteCenterBean extends Result {
    private ResultEntity result;

    public ResultEntity getResult() {
        return result;
    }

    public static class ResultEntity {
        public int page;
        public int pageSize;
        public int totalPage;
        public List<Items> items;

        /**
         * hidden "true" hides the note text, tailor "tailor" marks a clipped note, and
         * playTimeTmpHandle is the video time to jump to ("error" or "false" when there is none).
         */
        public static class Items {
            public String id;
            public String planId;
            public String time;
            public String date;
            public String selectName;
            public String content;
            /**
             * These flags are strings, not booleans, so tests must use equals, e.g.
             * "true".equals(hidden), which is also false when hidden is null.
             */
            public String hidden;
            public String tailor;
            public String playTimeTmpHandle;
            public String playTimeFormat;
        }
    }
}
