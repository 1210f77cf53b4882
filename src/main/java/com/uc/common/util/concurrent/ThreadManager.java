package com.uc.common.util.concurrent;

/**
 * Runs a task on the thread its type names: THREAD_UI on the main thread, the others on a
 * shared background pool (the same threads as com.uc.util.base.thread.ThreadManager).
 */
public class ThreadManager {
    public static final int THREAD_UI = com.uc.util.base.thread.ThreadManager.THREAD_UI;

    public static void post(int threadType, Runnable task) {
        com.uc.util.base.thread.ThreadManager.post(threadType, task);
    }
}
