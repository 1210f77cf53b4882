/*
 * Sends each runnable either to a Handler on the main looper or to one shared cached thread pool.
 * Delayed background work is timed on the main handler and only then handed to the pool.
 */
package com.briretec.client.uitils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks by thread type: {@link #THREAD_UI} on the main thread, every other type on a
 * background worker.
 */
public class ThreadManager {
    public static final int THREAD_UI = 2;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService WORKER = Executors.newCachedThreadPool();

    public static void postDelayed(int threadType, Runnable runnable, long delayMillis) {
        if (threadType == THREAD_UI) {
            MAIN.postDelayed(runnable, delayMillis);
        } else {
            // The pool receives the task only when the delay expires, so no worker thread sits
            // idle while waiting.
            MAIN.postDelayed(() -> WORKER.execute(runnable), delayMillis);
        }
    }

    public static void execute(Runnable runnable) {
        WORKER.execute(runnable);
    }

    public static void post(int threadType, Runnable runnable) {
        if (threadType == THREAD_UI) {
            MAIN.post(runnable);
        } else {
            WORKER.execute(runnable);
        }
    }
}
