/*
 * Gives the downloader one shared place to schedule work: runnables posted to the Android main
 * thread through a Handler, and background runnables run on a thread pool built on first use,
 * whose threads are named by a counting factory. getInstance returns the single eagerly created
 * instance, so every caller shares the same handler and the same pool.
 */
package com.uc.browser.download.downloader.impl.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadThreadManager {
    private static final int CORE_POOL_SIZE = 3;
    private static final long KEEP_ALIVE = 30L;
    private static final DownloadThreadManager sInstance = new DownloadThreadManager();
    /**
     * Bound to the main looper, so every runnable posted or removed through it runs on the main
     * thread, whatever thread makes the call.
     */
    private Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    private volatile ExecutorService mWorkerExecutorService;

    public static DownloadThreadManager getInstance() {
        return sInstance;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * millis is measured on the Handler's uptime clock (SystemClock.uptimeMillis), not on
     * wall-clock time.
     */
    public void postToMainThreadAt(Runnable task, long millis) {
        this.mMainThreadHandler.postAtTime(task, millis);
    }

    public void postToMainThreadDelayed(Runnable task, long delayMillis) {
        this.mMainThreadHandler.postDelayed(task, delayMillis);
    }

    /**
     * Removes only pending posts of this same Runnable instance; a run already in progress is not
     * stopped.
     */
    public void removeMainThreadRunnable(Runnable task) {
        this.mMainThreadHandler.removeCallbacks(task);
    }

    public void runInWorkerThread(Runnable task) {
        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second check inside the lock stops two racing first calls from each building a pool.
        if (this.mWorkerExecutorService == null) {
            synchronized (this) {
                if (this.mWorkerExecutorService == null) {
                    // A SynchronousQueue holds no tasks, so each execute either hands the task to
                    // an idle thread or starts a new one with no upper limit; threads beyond the
                    // first three exit after 30 idle seconds.
                    this.mWorkerExecutorService = new ThreadPoolExecutor(CORE_POOL_SIZE, Integer.MAX_VALUE, KEEP_ALIVE, TimeUnit.SECONDS, new SynchronousQueue(), new WorkerThreadFactory());
                }
            }
        }
        this.mWorkerExecutorService.execute(task);
    }

    public static class WorkerThreadFactory implements ThreadFactory {
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        public WorkerThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            this.group = s != null ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
        }

        @Override // java.util.concurrent.ThreadFactory
        public Thread newThread(Runnable r) {
            StringBuilder sb = new StringBuilder();
            sb.append("DownloadWorker#");
            sb.append(this.threadNumber.getAndIncrement());
            String threadName = sb.toString();
            // A stack size of 0 asks for the platform default.
            return new Thread(this.group, r, threadName, 0);
        }
    }
}
