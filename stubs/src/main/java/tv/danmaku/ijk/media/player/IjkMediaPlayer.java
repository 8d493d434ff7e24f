// Stands in for ijkplayer's (tv.danmaku.ijk.media.player) IjkMediaPlayer; hands the work on to
// android.media.MediaPlayer (no native libraries).
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * IMediaPlayer over android.media.MediaPlayer. MEDIA_INFO_VIDEO_RENDERING_START is reported once:
 * when MediaPlayer reports it, or else right after the first start().
 */
public final class IjkMediaPlayer implements IMediaPlayer {

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnInfoListener onInfoListener;
    private boolean renderingStartReported;

    public IjkMediaPlayer() {
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MEDIA_INFO_VIDEO_RENDERING_START) {
                    return reportRenderingStart();
                }
                return onInfoListener != null && onInfoListener.onInfo(IjkMediaPlayer.this, what, extra);
            }
        });
    }

    /** MediaPlayer needs no native libraries, so there is nothing to load. */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    /** Native profiling does not exist here. */
    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        mediaPlayer.setDisplay(sh);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        mediaPlayer.setDataSource(path);
    }

    @Override
    public void prepareAsync() {
        mediaPlayer.prepareAsync();
    }

    @Override
    public void start() {
        mediaPlayer.start();
        if (!renderingStartReported) {
            // Unlike ijkplayer, where the rendering-start info comes from its native player once a
            // frame is drawn, this stub posts it to the main looper on the first start() even if
            // no frame is drawn, and sends it with extra 0.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    reportRenderingStart();
                }
            });
        }
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void stop() {
        mediaPlayer.stop();
    }

    @Override
    public void release() {
        mainHandler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
    }

    @Override
    public void seekTo(long msec) {
        // The long is cast to int for MediaPlayer, so positions above Integer.MAX_VALUE
        // milliseconds wrap, whereas ijkplayer passes the long position on unchanged.
        mediaPlayer.seekTo((int) msec);
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        mediaPlayer.setOnPreparedListener(listener == null ? null : new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(IjkMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        mediaPlayer.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(IjkMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        mediaPlayer.setOnErrorListener(listener == null ? null : new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return listener.onError(IjkMediaPlayer.this, what, extra);
            }
        });
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    private boolean reportRenderingStart() {
        if (renderingStartReported) {
            return true;
        }
        renderingStartReported = true;
        return onInfoListener != null
                && onInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
    }
}
