/*
 * Reads and writes playback preferences in the default SharedPreferences, looking up each key
 * string from the app's string resources at call time. Boolean options default to false when
 * unset. The player choice is kept as a string and read back as an int, and the pixel format is
 * returned exactly as stored. All state lives in the preferences file, so any number of instances
 * can be created and they will see the same values.
 */
package com.teldeto.tianyi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用程序设置管理类
 */
public class Settings {
    private SharedPreferences prefs;
    private Context appContext;

    public Settings(Context context) {
        // Keeping the application context means an instance never holds on to the activity or
        // service that created it.
        appContext = context.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public boolean isBackgroundPlayEnabled() {
        String key = appContext.getString(R.string.pref_key_enable_background_play);
        return prefs.getBoolean(key, false);
    }

    /**
     * Returns the stored player as an int: a stored "2" yields 2, while a missing or non-numeric
     * value yields 0.
     */
    public int getPlayer() {
        String key = appContext.getString(R.string.pref_key_player);
        String value = prefs.getString(key, "");

        int player;
        try {
            player = Integer.valueOf(value);
        } catch (NumberFormatException e) {
            player = 0;
        }

        return player;
    }

    public void setPlayer(int player) {
        String key = appContext.getString(R.string.pref_key_player);
        SharedPreferences.Editor editor = prefs.edit();
        // Stored as a string, which getPlayer parses back into an int.
        editor.putString(key, String.valueOf(player));
        // commit writes synchronously on the calling thread, so the value is saved before the
        // method returns.
        editor.commit();
    }

    public boolean isMediaCodecEnabled() {
        String key = appContext.getString(R.string.pref_key_using_media_codec);
        return prefs.getBoolean(key, false);
    }

    public boolean isMediaCodecAutoRotateEnabled() {
        String key = appContext.getString(R.string.pref_key_using_media_codec_auto_rotate);
        return prefs.getBoolean(key, false);
    }

    public boolean isOpenSlEsEnabled() {
        String key = appContext.getString(R.string.pref_key_using_opensl_es);
        return prefs.getBoolean(key, false);
    }

    public String getPixelFormat() {
        String key = appContext.getString(R.string.pref_key_pixel_format);
        // Returned without parsing; the result is an empty string when nothing is stored.
        return prefs.getString(key, "");
    }

    public boolean isNoViewEnabled() {
        String key = appContext.getString(R.string.pref_key_enable_no_view);
        return prefs.getBoolean(key, false);
    }

    public boolean isSurfaceViewEnabled() {
        String key = appContext.getString(R.string.pref_key_enable_surface_view);
        return prefs.getBoolean(key, false);
    }

    public boolean isTextureViewEnabled() {
        String key = appContext.getString(R.string.pref_key_enable_texture_view);
        return prefs.getBoolean(key, false);
    }

    public boolean isDetachedSurfaceTextureEnabled() {
        String key = appContext.getString(R.string.pref_key_enable_detached_surface_texture);
        return prefs.getBoolean(key, false);
    }

}
