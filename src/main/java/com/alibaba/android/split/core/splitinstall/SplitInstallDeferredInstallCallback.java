/*
 * Completes the deferred install task with a null result when the remote service confirms it,
 * after the base callback has processed the call.
 */
package com.alibaba.android.split.core.splitinstall;

import android.os.Bundle;
import android.os.RemoteException;

import com.alibaba.android.split.core.tasks.TaskWrapper;

final class SplitInstallDeferredInstallCallback extends SplitInstallServiceCallback {
    public SplitInstallDeferredInstallCallback(SplitInstallService splitInstallService, TaskWrapper taskWrapper) {
        super(splitInstallService, taskWrapper);
    }

    public final void onDeferredInstall(Bundle bundle) throws RemoteException {
        super.onDeferredInstall(bundle);
        this.taskWrapper.notifyComplete(null);
    }
}
