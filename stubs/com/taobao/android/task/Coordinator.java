// Stand-in for the task coordinator (outside SDK): runs each posted task on a background thread.
package com.taobao.android.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Coordinator {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public abstract static class TaggedRunnable implements Runnable {
        public final String tag;

        public TaggedRunnable(String tag) {
            this.tag = tag;
        }
    }

    public static void postTask(TaggedRunnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
