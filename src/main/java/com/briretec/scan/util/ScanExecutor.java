/*
 * Holds one static single-thread pool for scan work, which callers must open before executing
 * tasks and close when done. execute drops the task silently while no pool exists. close shuts the
 * pool down with interruption and clears the reference, so a later open starts a fresh pool.
 * isEmpty is true only when a pool exists and no task is running.
 */
package com.briretec.scan.util;

import com.alipay.mobile.bqcscanservice.MPaasLogger;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class ScanExecutor {

    public static final String TAG = "ScanExecutor";

    private static ThreadPoolExecutor executor;

    public static void close() {
        if (executor != null && !executor.isShutdown()) {
            try {
                executor.shutdownNow();
                MPaasLogger.d(TAG, new String[]{"Shutdown Successfully: "});
                executor = null;
            } catch (Throwable e) {
                MPaasLogger.e(TAG, new String[]{"Shutdown executor failed"});
            }
        }
    }

    public static void execute(Runnable runnable) {
        if (executor != null) {
            executor.execute(runnable);
        } else {
            new Throwable();
            //TODO record
        }
    }

    public static boolean isEmpty() {
        return executor != null && executor.getActiveCount() == 0;
    }

    public static void open() {
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        MPaasLogger.d(TAG, new String[]{"Open Successfully"});
    }
}
