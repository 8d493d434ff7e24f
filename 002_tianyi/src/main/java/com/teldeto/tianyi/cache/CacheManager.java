/*
 * Stores and reads serialized objects by key and judges their age from the file's modification
 * time. saveObject stamps the time, isCacheExpired compares it with now, and readObject ignores
 * it, so callers must check expiry themselves.
 */
package com.teldeto.tianyi.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serialized objects kept as one file per key in the app's cache directory (so clearing the
 * app cache removes them too). An entry older than 12 hours counts as expired.
 */
public class CacheManager {

    /**
     * 12 hours is 43,200,000 ms.
     */
    private static final long EXPIRE_MILLIS = 12 * 60 * 60 * 1000L;

    /**
     * The key is used as the file name. A key with a path separator points into a subdirectory
     * that nothing here creates, so saving there fails and returns false.
     */
    private static File cacheFile(Context context, String key) {
        return new File(context.getCacheDir(), key);
    }

    public static boolean isCacheExist(Context context, String key) {
        return cacheFile(context, key).exists();
    }

    public static boolean hasCache(Context context, String key) {
        return isCacheExist(context, key);
    }

    /**
     * True for a missing entry as well.
     */
    public static boolean isCacheExpired(Context context, String key) {
        File file = cacheFile(context, key);
        // For example, a file written 13 hours ago is 46,800,000 ms old, which is over the limit,
        // so it counts as expired.
        return !file.exists() || System.currentTimeMillis() - file.lastModified() > EXPIRE_MILLIS;
    }

    public static boolean isExpired(Context context, String key) {
        return isCacheExpired(context, key);
    }

    /**
     * Null when the entry is missing or cannot be read.
     */
    public static Serializable readObject(Context context, String key) {
        File file = cacheFile(context, key);
        if (!file.exists()) {
            return null;
        }
        // Any read failure, such as a damaged file or a stored class that cannot be restored,
        // gives null rather than an exception.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (Serializable) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean saveObject(Context context, Serializable data, String key) {
        // Opening the FileOutputStream replaces any older entry and resets its age; any failure
        // returns false.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(cacheFile(context, key)))) {
            out.writeObject(data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
