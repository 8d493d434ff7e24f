package com.teldeto.tianyi.presenter.mode_note;

import com.teldeto.tianyi.bean.mode_note.PlayerNoteListResult;

/** 课程详情中与笔记相关的代理器接口 */
public interface IPlayerNotePresenter {

    /** 加载笔记列表，用于页面弹出笔记后，首页请求 */
    void loadNotes(String planId);

    /** 加载笔记列表，用于弹出笔记时，刷新列表的操作 */
    void loadNoteList(String planId, String videoStatus);

    /** 确认删除笔记 */
    void confirmDeleteNote(PlayerNoteListResult.ResultEntity.ItemsEntity item);
}
