package com.ad.sdk.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread scheduling for the Chest SDK: posting to the Android main thread
 * and running work on a background thread pool.
 * The background thread pool uses a {@link ThreadPoolExecutor} with:
 * - Core pool size: 10 threads
 * - Maximum pool size: 128 threads
 * - Keep-alive: 30 seconds for non-core threads
 * - Work queue: unbounded {@link LinkedBlockingQueue}
 */
public class ThreadUtils {

    /** Default main thread handler */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Explicit thread pool for background work. */
    private static ThreadPoolExecutor workerPool = new ThreadPoolExecutor(
            10,  // corePoolSize
            128, // maxPoolSize
            30,  // keepAliveTime
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), // unbounded work queue
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r);
                }
            }
    );

    /**
     * Dispatches a task to be executed on the Android main (UI) thread.
     *
     * @param runnable the task to execute on the main thread.
     */
    public static void runOnMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Dispatches a task to be executed on the Android main (UI) thread after a delay.
     *
     * @param runnable the task to execute on the main thread.
     * @param delayMillis the delay in milliseconds before execution.
     */
    public static void runOnMainDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Removes a task posted to the main thread that has not run yet.
     *
     * @param runnable the task passed to runOnMain or runOnMainDelayed.
     */
    public static void cancelOnMain(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        workerPool.execute(runnable);
    }
}
