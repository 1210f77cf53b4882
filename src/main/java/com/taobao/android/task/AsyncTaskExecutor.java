/*
 * A ThreadPoolExecutor that wraps each task given to execute in AsyncRunnableWrapper. The wrapper
 * times the task on the worker thread and reports it through ErrorReporter as an ASYNC_TASK when
 * it runs longer than Global.getTimeoutThreshold(). The timeout value is read fresh after every
 * task, so a threshold saved to preferences takes effect on the next task to finish.
 */
package com.taobao.android.task;

import androidx.annotation.NonNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池的包装类，负责发现Runnable的不正常，并反馈异常数据
 */
class AsyncTaskExecutor extends ThreadPoolExecutor {

    public static class AsyncThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(@NonNull Runnable r) {
            // The thread is named after the class of the Runnable handed to the factory. It sets
            // no priority or daemon flag, so the thread inherits both from the thread that creates
            // it.
            final Thread thread = new Thread(r, r.getClass().getName());
            return thread;
        }
    }

    public static class AsyncRunnableWrapper implements Runnable, TaskReporter {

        public AsyncRunnableWrapper(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void report(Runnable runnable, long duration, String type) {
            // The task is reported under the name RunnableNameUtil derives from the inner
            // runnable, not from this wrapper.
            ErrorReporter.reportCoordinatorTimeout(RunnableNameUtil.getInnerRunnableName(runnable), duration, type);
        }

        private final Runnable runnable;

        @Override
        public void run() {
            final long startWorkTime = System.currentTimeMillis();
            // If run() throws, the exception leaves this method before any timing is taken, so a
            // failing task is never reported as slow.
            runnable.run();
            final long cost = System.currentTimeMillis() - startWorkTime;
            // Wall-clock milliseconds are compared with the threshold. With the default of 8000, a
            // 9000 ms task is reported and an 8000 ms task is not.
            if (cost > Global.getTimeoutThreshold()) { // 判断runnable占用线程时间多长
                report(runnable, cost, Global.TYPE_ASYNC);
            }
        }
    }

    public AsyncTaskExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    }

    @Override
    public void execute(Runnable command) {
        // AbstractExecutorService.submit also calls execute, so submitted tasks are timed as well.
        super.execute(new AsyncRunnableWrapper(command));
    }
}
