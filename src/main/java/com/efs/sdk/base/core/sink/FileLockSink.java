/*
 * Takes a file lock on a background thread from construction on and lets callers poll lockState,
 * which only the worker thread sets to 2.
 */
package com.efs.sdk.base.core.sink;

import android.app.Application;

import com.efs.sdk.base.core.config.AppContext;
import com.efs.sdk.base.core.common.Logger2;

public final class FileLockSink {
    // 0: not locked, 1: locking, 2: locked
    public volatile int lockState = 0;

    public FileLockSink() {
        tryFileLock(AppContext.application);
    }

    public final synchronized void tryFileLock(Application application) {
        Logger2.info("WPK.Sink", "tryFileLock start! ");
        this.lockState = 1;
        new Thread(new TaskRunnable(this, application, 0)).start();
    }

    /**
     * Returns true only once the worker has set state 2; a failed attempt (state back to 0) starts
     * a retry here and still returns false, so callers must ask again.
     */
    public final boolean hasFileLock() {
        if (this.lockState == 2) {
            return true;
        }
        synchronized (this) {
            if (this.lockState != 0) {
                return false;
            }
            tryFileLock(AppContext.application);
        }
        return false;
    }
}
