/*
 * Contract for a video-playback view: it receives the list of note items to show, and it returns a
 * PlayVideoActivity.
 */
package com.teldeto.tianyi.ui.mode_play_video;

import com.teldeto.tianyi.bean.mode_note.PlayerNoteListResult;
import com.teldeto.tianyi.ui.PlayVideoActivity;

import java.util.List;

public interface IPlayVideoView {
    /**
     * 展示笔记
     */
    void showNotes(List<PlayerNoteListResult.ResultEntity.ItemsEntity> results);

    PlayVideoActivity getActivity();
}
