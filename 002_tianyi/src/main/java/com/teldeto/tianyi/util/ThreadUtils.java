/*
 * Hands background work to one shared cached pool, reusing idle threads; both methods are the
 * same, and submitted tasks may run concurrently in any order.
 */
package com.teldeto.tianyi.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void runInBackground(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void runInThread(Runnable runnable) {
        executor.execute(runnable);
    }
}
