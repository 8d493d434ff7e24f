/*
 * Plays a video file with an IjkMediaPlayer drawn on a SurfaceView child. currentState tracks what
 * the player is actually doing, and targetState records what the caller last asked for. start and
 * seekTo called before preparation only record the request, and the internal prepared listener
 * carries them out. The player's events pass through internal listeners that update both states
 * before calling the caller's listeners. A player handed to MediaPlayerService by enterBackground
 * is left to the service by releasePlayer instead of being released here.
 */
package com.teldeto.tianyi.widget.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.teldeto.tianyi.service.MediaPlayerService;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video view over an IjkMediaPlayer drawing on a SurfaceView. setVideoPath opens the file and
 * prepares it; start/seekTo given before the player is prepared take effect once it is. The
 * listeners set here are told of the player's events.
 */
public class IjkVideoView extends FrameLayout {
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;
    /** Error code given to the error listener when the file cannot be opened. */
    private static final int MEDIA_ERROR_UNKNOWN = 1;

    private String path;
    private IMediaPlayer mediaPlayer;
    /**
     * Null until the surface is created and again after it is destroyed. A player opened without
     * it gets its display when surfaceCreated runs.
     */
    private SurfaceHolder surfaceHolder;
    private int currentState = STATE_IDLE;
    /**
     * What the caller wants next. It survives reopening, so a start asked for before preparation
     * still happens.
     */
    private int targetState = STATE_IDLE;
    /**
     * A seek in ms asked for before the player was ready; 0 means none.
     */
    private int seekWhenPrepared;

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                // The player goes on without a picture (sound only, e.g. in the background).
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(null);
                }
            }
        });
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setVideoPath(String path) {
        this.path = path;
        // A new path drops any seek still pending for the previous one.
        seekWhenPrepared = 0;
        openVideo();
    }

    private void openVideo() {
        // Passing false keeps targetState, so a start requested earlier survives the reopen.
        release(false);
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnInfoListener(infoListener);
        try {
            mediaPlayer.setDataSource(path);
            // surfaceHolder may still be null here; surfaceCreated sets the display later.
            mediaPlayer.setDisplay(surfaceHolder);
            // Preparation runs asynchronously and ends in preparedListener or errorListener.
            mediaPlayer.prepareAsync();
            currentState = STATE_PREPARING;
        } catch (IOException e) {
            // A file that cannot be opened is reported through the same path as player errors. The
            // caller's error listener gets MEDIA_ERROR_UNKNOWN with extra 0, and both states
            // become STATE_ERROR.
            errorListener.onError(mediaPlayer, MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            currentState = STATE_PREPARED;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mp);
            }
            // The pending seek is applied before starting, so playback begins at the requested
            // place. Example: seekTo(5000) during preparation stored 5000; here the player seeks
            // to 5000 ms, which also clears the pending value.
            if (seekWhenPrepared != 0) {
                seekTo(seekWhenPrepared);
            }
            // Example: setVideoPath followed at once by start() finds the player still preparing,
            // so start only set targetState; playback begins here.
            if (targetState == STATE_PLAYING) {
                start();
            }
        }
    };

    private final IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            currentState = STATE_COMPLETED;
            // STATE_COMPLETED still counts as a playback state, so start or seekTo after the end
            // act on the player directly.
            targetState = STATE_COMPLETED;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }
        }
    };

    private final IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            if (onErrorListener != null) {
                onErrorListener.onError(mp, what, extra);
            }
            // Returning true marks the error as handled.
            return true;
        }
    };

    private final IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // Reports the info as unhandled when no caller listener is set.
            return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
        }
    };

    private boolean isInPlaybackState() {
        // PREPARED, PLAYING, PAUSED and COMPLETED are the states in which the player may be
        // driven.
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        // Set even when the player is not ready, so that onPrepared starts playback later.
        targetState = STATE_PLAYING;
    }

    public void pause() {
        // Pausing a player that is not playing changes only targetState.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    /**
     * Opens the last path again (after release).
     */
    public void resume() {
        // Reopens the same path and prepares it again. targetState and any pending seek are kept,
        // so a start or seek asked for earlier applies once the player is prepared.
        openVideo();
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            // Only the latest seek asked for before preparation is kept.
            seekWhenPrepared = msec;
        }
    }

    /**
     * In ms; -1 before the player is prepared.
     */
    public int getDuration() {
        return isInPlaybackState() ? (int) mediaPlayer.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            // Unlike release, this stops the player first and always clears the requested state.
            releasePlayer(true);
            targetState = STATE_IDLE;
        }
    }

    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            // Releases without stopping. targetState is cleared only when asked, which openVideo
            // relies on to keep a pending start.
            releasePlayer(false);
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
        }
    }

    private void releasePlayer(boolean stop) {
        // The player came from enterBackground if the service still holds this same object.
        if (mediaPlayer == MediaPlayerService.getMediaPlayer()) {
            // A player handed to the background belongs to MediaPlayerService, which stops and
            // releases it.
            MediaPlayerService.setMediaPlayer(null);
        } else {
            if (stop) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        mediaPlayer = null;
        // Back to IDLE, so every call that needs a prepared player does nothing to it until a new
        // player is prepared.
        currentState = STATE_IDLE;
    }

    /**
     * Hands the player to MediaPlayerService so that it keeps playing while the screen is away.
     */
    public void enterBackground() {
        // The view keeps its own reference, so a later release or stop finds the service's player
        // and only detaches it.
        MediaPlayerService.setMediaPlayer(mediaPlayer);
        MediaPlayerService.start(getContext());
    }

    /**
     * Stops and releases a player left playing in MediaPlayerService.
     */
    public void stopBackgroundPlay() {
        MediaPlayerService.setMediaPlayer(null);
    }
}
