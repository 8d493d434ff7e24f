/*
 * Turns image files and uris into bitmaps, Base64 text or file paths. The size-limited loadBitmap
 * decodes twice: first it reads only the dimensions, then the pixels at the chosen sample size.
 * The alias methods only forward.
 */
package com.teldeto.tianyi.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.File;
import java.nio.file.Files;

public class ImageUtils {

    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes the image subsampled by a power of two so that it is not much larger than
     * width x height.
     */
    public static Bitmap loadBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles only while halving again would keep both sides at least the target. For
        // 4000x3000 into 1000x700 the size goes 1, 2, 4 and stops, since 4000/8 is below 1000,
        // decoding about 1000x750.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap loadScaledBitmap(String path, int width, int height) {
        return loadBitmap(path, width, height);
    }

    /**
     * The file's bytes as Base64 without line breaks, or null when it cannot be read.
     */
    public static String imageToBase64(String path) {
        try {
            // The whole file is read into memory at once, and NO_WRAP keeps the result on a single
            // line.
            return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String encodeBase64(String path) {
        return imageToBase64(path);
    }

    /**
     * The file path of a file:// uri; null for other schemes (see queryImagePath).
     */
    public static String getImagePath(Uri uri) {
        // A content uri has no file path of its own, so it gets null here.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    public static String getPathFromUri(Uri uri) {
        return getImagePath(uri);
    }

    /**
     * The file path a content uri stands for, from the media store's data column; null when the
     * provider does not give one.
     */
    public static String queryImagePath(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static String queryPathFromUri(Context context, Uri uri) {
        return queryImagePath(context, uri);
    }
}
