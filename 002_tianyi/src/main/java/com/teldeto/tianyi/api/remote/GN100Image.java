/*
 * Thin static wrappers over the ImageLoader singleton that pick a DisplayImageOptions set from
 * AppContext for each kind of image. The loader must be initialised before any of them is called.
 */
package com.teldeto.tianyi.api.remote;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldeto.tianyi.AppContext;

/**
 * Loads the app's images through Universal Image Loader, with the placeholder sets AppContext
 * builds.
 */
public class GN100Image {

    /**
     * With no options argument the loader's default display options apply; loadImage and
     * displayImage(url, view) make the same call.
     */
    public static void loadImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    public static void displayImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    public static void display(String url, ImageView imageView) {
        // Same call as loadCourseImage: both use the course placeholder set.
        ImageLoader.getInstance().displayImage(url, imageView, AppContext.getInstance().courseOptions);
    }

    public static void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
        // The caller's options replace AppContext's sets for this one image only.
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    public static void loadCourseImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, AppContext.getInstance().courseOptions);
    }

    public static void loadCircleImage(String url, ImageView imageView) {
        // Circle and round avatars use separate sets, cycleAvatarOptions and roundAvatarOptions.
        ImageLoader.getInstance().displayImage(url, imageView, AppContext.getInstance().cycleAvatarOptions);
    }

    public static void loadPortrait(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, AppContext.getInstance().roundAvatarOptions);
    }

    public static void showImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, AppContext.getInstance().moreTypeOptions);
    }

    /** Fetches the image into the loader's caches without showing it. */
    public static void cacheImage(String url) {
        ImageLoader.getInstance().loadImage(url, null);
    }

    public static void preloadImage(String url) {
        // Only forwards to cacheImage.
        cacheImage(url);
    }
}
