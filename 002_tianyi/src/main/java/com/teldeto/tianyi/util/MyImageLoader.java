/*
 * One shared instance attaches ImageLoader's pause-on-scroll behaviour to lists.
 */
package com.teldeto.tianyi.util;

import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * Pauses image loading while a list flings and resumes it when the list stops.
 */
public class MyImageLoader {
    private static final MyImageLoader instance = new MyImageLoader();

    public static MyImageLoader getInstance() {
        return instance;
    }

    public void attachListView(ListView listView) {
        // With false, true, loading continues during an ordinary scroll and pauses only on a
        // fling. This replaces any scroll listener the list already had.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
    }
}
