/*
 * Sends work either to the main thread or to a shared background pool. runOnMainThread runs the
 * task inline when already on the main looper and otherwise posts it to a main-thread Handler.
 * runInBackground hands the task to the pool.
 */
package com.briretec.dinamicX.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread operation util class
 */
public class AHDXThreadUtil {

    private static final String TAG = "AHDXThreadUtil";

    public static boolean isOnMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runOnMainThread(Runnable runnable) {
        if (isOnMainThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Two threads run first and later tasks queue; up to 8 threads start only once 256 tasks wait,
     * and past that tasks are logged and dropped. Idle threads beyond the two core threads end
     * after 30 seconds.
     */
    private static ThreadPoolExecutor executorService = new ThreadPoolExecutor(2, // core pool size
        8, // maximum pool size
        30, // keep alive time
        TimeUnit.SECONDS, // keep alive time unit
        new LinkedBlockingQueue(256), (r) -> new Thread(r, TAG + "_thread"), (r, ex) -> {
        AHDxLog.w(TAG, "rejectedExecution pool:, runnable" + r.toString() + "," + ex.toString());
    });

    public static void runInBackground(Runnable runnable) {
        executorService.execute(runnable);
    }

}
