/*
 * Completes the deferred uninstall task with a null result when the remote service confirms the
 * request; the base callback handles the call first.
 */
package com.alibaba.android.split.core.splitinstall;

import android.os.Bundle;
import android.os.RemoteException;

import com.alibaba.android.split.core.tasks.TaskWrapper;

final class SplitInstallDeferredUninstallCallback extends SplitInstallServiceCallback {
    public SplitInstallDeferredUninstallCallback(SplitInstallService splitInstallService, TaskWrapper taskWrapper) {
        super(splitInstallService, taskWrapper);
    }

    public final void onDeferredUninstall(Bundle bundle) throws RemoteException {
        super.onDeferredUninstall(bundle);
        this.taskWrapper.notifyComplete(null);
    }
}
