/*
 * Sends work to one of two places: THREAD_UI tasks go through a Handler on the main looper, and
 * every other task, including both execute overloads, goes to one shared cached thread pool.
 * Delayed non-UI tasks first wait on a single-thread scheduler, which then hands them to that
 * pool. Both executors are created when the class loads, and nothing here shuts them down.
 */
package com.uc.util.base.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks by thread type: THREAD_UI on the main thread, every other type on a shared
 * background pool.
 */
public class ThreadManager {
    /**
     * THREAD_BACKGROUND, THREAD_WORK and THREAD_NORMAL take the same route in postDelayed; only
     * THREAD_UI changes where a task runs.
     */
    public static final int THREAD_BACKGROUND = 0;
    public static final int THREAD_WORK = 1;
    public static final int THREAD_UI = 2;
    public static final int THREAD_NORMAL = 3;

    private static final ExecutorService sPool = Executors.newCachedThreadPool();
    private static final ScheduledExecutorService sTimer = Executors.newSingleThreadScheduledExecutor();
    private static Handler sMainHandler;

    /**
     * Synchronized, so concurrent first calls build only one Handler.
     */
    private static synchronized Handler mainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void execute(Runnable task) {
        sPool.execute(task);
    }

    /** Runs the task on the pool, then its callback on the main thread. */
    public static void execute(Runnable task, Runnable callback) {
        // If task throws, the callback is never posted.
        sPool.execute(() -> {
            task.run();
            mainHandler().post(callback);
        });
    }

    public static void post(int threadType, Runnable task) {
        postDelayed(threadType, task, 0);
    }

    public static void postDelayed(int threadType, Runnable task, long delayMillis) {
        if (threadType == THREAD_UI) {
            mainHandler().postDelayed(task, delayMillis);
        } else if (delayMillis <= 0) {
            sPool.execute(task);
        } else {
            // The scheduler thread only hands the task on, so a slow task cannot hold up other
            // delayed tasks waiting behind it.
            sTimer.schedule(() -> sPool.execute(task), delayMillis, TimeUnit.MILLISECONDS);
        }
    }
}
