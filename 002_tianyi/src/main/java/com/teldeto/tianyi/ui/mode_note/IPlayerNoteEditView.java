/*
 * Callbacks a note editor in the player screen implements: wait dialog, messages, note id, save
 * notice, word count and restored text.
 */
package com.teldeto.tianyi.ui.mode_note;

/** 播放页中创建/编辑笔记的视图接口 */
public interface IPlayerNoteEditView {

    void showWaitDialog(String message);

    void hideWaitDialog();

    void showSuccessMessage(String message);

    void showErrorMessage(String message);

    void setNoteId(String noteId);

    void onNoteSaved();

    void showToast(int resId);

    void setWordCount(String count);

    void restoreText(String text);
}
