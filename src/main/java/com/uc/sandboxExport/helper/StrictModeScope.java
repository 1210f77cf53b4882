/*
 * Relaxes StrictMode so the current thread may read from disk, then puts back the thread policy
 * that was in force before once the scope is closed, so callers can wrap disk reads in
 * try-with-resources.
 */
package com.uc.sandboxExport.helper;

import android.os.StrictMode;

import java.io.Closeable;

final class StrictModeScope implements Closeable {
    private final StrictMode.ThreadPolicy threadPolicy;
    private final StrictMode.VmPolicy vmPolicy;

    private StrictModeScope(StrictMode.ThreadPolicy policy) {
        this.threadPolicy = policy;
        this.vmPolicy = null;
    }

    public static StrictModeScope allowDiskReads() {
        // allowThreadDiskReads returns the earlier policy, which close later reinstates.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
        return new StrictModeScope(policy);
    }

    @Override
    public final void close() {
        if (threadPolicy != null) {
            StrictMode.setThreadPolicy(threadPolicy);
        }
        if (vmPolicy != null) {
            StrictMode.setVmPolicy(vmPolicy);
        }
    }
}
