/*
 * Callbacks a note list in the player screen implements. Refresh and load each have a start
 * callback and three outcomes: notes, empty or failed. The remaining callbacks cover the wait
 * dialog, messages, removing one note and supplying a Context.
 */
package com.teldeto.tianyi.ui.mode_note;

import android.content.Context;

import com.teldeto.tianyi.bean.mode_note.PlayerNoteListResult;

import java.util.List;

/** 播放页中笔记列表的视图接口 */
public interface IPlayerNoteView {

    void onStartRefreshNotes();

    void showRefreshedNotes(List<PlayerNoteListResult.ResultEntity.ItemsEntity> notes);

    void showRefreshEmpty();

    void onRefreshNotesFailed();

    void onStartLoadNotes();

    void showNotes(List<PlayerNoteListResult.ResultEntity.ItemsEntity> notes);

    void showNotesEmpty();

    void onLoadNotesFailed();

    void showWaitDialog(String message);

    void hideWaitDialog();

    void showMessage(String message);

    void removeNote(PlayerNoteListResult.ResultEntity.ItemsEntity note);

    Context getContext();
}
