package com.teldeto.tianyi.interf;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 综合了播放器的若干个Listener接口
 */
public interface IMediaPlayerListener extends IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {

}
