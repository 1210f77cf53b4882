package com.uc.common.util.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a task on the thread its type names: THREAD_UI on the main thread, the others on a
 * shared background pool.
 */
public class ThreadManager {
    public static final int THREAD_BACKGROUND = 0;
    public static final int THREAD_WORK = 1;
    public static final int THREAD_UI = 2;
    public static final int THREAD_NORMAL = 3;

    private static final ExecutorService sPool = Executors.newCachedThreadPool();
    private static Handler sMainHandler;

    public static void post(int threadType, Runnable task) {
        if (threadType == THREAD_UI) {
            synchronized (ThreadManager.class) {
                if (sMainHandler == null) {
                    sMainHandler = new Handler(Looper.getMainLooper());
                }
            }
            sMainHandler.post(task);
        } else {
            sPool.execute(task);
        }
    }
}
