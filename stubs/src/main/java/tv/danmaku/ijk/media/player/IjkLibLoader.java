// Stands in for ijkplayer's (tv.danmaku.ijk.media.player) IjkLibLoader.
package tv.danmaku.ijk.media.player;

/**
 * Loader of ijkplayer's native libraries, as passed to IjkMediaPlayer.loadLibrariesOnce. This
 * stand-in has no native libraries, so nothing is ever asked of it.
 */
public interface IjkLibLoader {
}
