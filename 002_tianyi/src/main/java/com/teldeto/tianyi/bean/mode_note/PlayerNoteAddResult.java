/*
 * Reads the answer to saving a note into public fields; result is null if the server sends none.
 */
package com.teldeto.tianyi.bean.mode_note;

import com.teldeto.tianyi.bean.Result;

/**
 * The answer to saving a note; noteId is the new note's id.
 */
public class PlayerNoteAddResult extends Result {
    public ResultEntity result;

    public static class ResultEntity {
        public String noteId;
    }
}
