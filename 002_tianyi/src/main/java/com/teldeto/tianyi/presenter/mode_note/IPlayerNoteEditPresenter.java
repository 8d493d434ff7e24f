package com.teldeto.tianyi.presenter.mode_note;

import android.text.TextWatcher;

import com.teldeto.tianyi.bean.mode_note.PlayerNoteListResult;

/** 创建/编辑一条笔记 */
public interface IPlayerNoteEditPresenter {

    /** 保存笔记 */
    void saveNote(PlayerNoteListResult.ResultEntity.ItemsEntity itemsEntity, boolean isUpdateNote);

    /** 获取输入框的监听器 */
    TextWatcher getTextWatcher();
}
