/*
 * Reads a lesson's notes into public fields: result.items holds one entry per note, in the order
 * the server sends them.
 */
package com.teldeto.tianyi.bean.mode_note;

import com.teldeto.tianyi.bean.Result;

import java.util.List;

/**
 * The user's notes on one lesson.
 */
public class PlayerNoteListResult extends Result {
    public ResultEntity result;

    public static class ResultEntity {
        public List<ItemsEntity> items;

        /**
         * playTimeTmp is the video time the note was taken at.
         */
        public static class ItemsEntity {
            public String id;
            public String planId;
            public String content;
            public String videoStatus;
            /**
             * This is text, not a number, so sorting or seeking by it needs parsing first.
             */
            public String playTimeTmp;
            public String userId;
            public String status;
        }
    }
}
