// Stand-in for DinamicX's thread helper (outside SDK): runs tasks on a background executor.
package com.taobao.android.dinamicx.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DXRunnableManager {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void scheduledAsyncTask(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    public static void scheduledAsyncTask(android.os.AsyncTask task, Object... params) {
        task.executeOnExecutor(EXECUTOR, params);
    }
}
