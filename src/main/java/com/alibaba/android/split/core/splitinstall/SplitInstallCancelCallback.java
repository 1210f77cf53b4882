/*
 * Completes the cancel task with a null result once the remote service reports the cancel; the
 * base callback handles the same call first.
 */
package com.alibaba.android.split.core.splitinstall;

import android.os.Bundle;
import android.os.RemoteException;

import com.alibaba.android.split.core.tasks.TaskWrapper;

final class SplitInstallCancelCallback extends SplitInstallServiceCallback {
    public SplitInstallCancelCallback(SplitInstallService splitInstallService, TaskWrapper taskWrapper) {
        super(splitInstallService, taskWrapper);
    }

    public final void onCancelInstall(int i, Bundle bundle) throws RemoteException {
        super.onCancelInstall(i, bundle);
        this.taskWrapper.notifyComplete(null);
    }
}
