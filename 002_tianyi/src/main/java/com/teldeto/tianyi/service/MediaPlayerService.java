/*
 * Keeps one IMediaPlayer in a static field, so playback can outlive the screen that created it. It
 * also offers helpers to start this unbound service.
 */
package com.teldeto.tianyi.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 播放器服务 后台播放
 */
public class MediaPlayerService extends Service {
    private static IMediaPlayer mediaPlayer;

    public static Intent createIntent(Context context) {
        return new Intent(context, MediaPlayerService.class);
    }

    public static void start(Context context) {
        context.startService(createIntent(context));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void setMediaPlayer(IMediaPlayer player) {
        // A different player replaces the held one only after the old one is stopped, if playing,
        // and released. Passing the same instance changes nothing.
        if (mediaPlayer != null && mediaPlayer != player) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = player;
    }

    public static IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
}
