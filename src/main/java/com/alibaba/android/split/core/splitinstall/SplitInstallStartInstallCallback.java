/*
 * Completes the start-install task with the session id that the service reports.
 */
package com.alibaba.android.split.core.splitinstall;

import android.os.Bundle;
import android.os.RemoteException;

import com.alibaba.android.split.core.tasks.TaskWrapper;

final class SplitInstallStartInstallCallback extends SplitInstallServiceCallback {
    public SplitInstallStartInstallCallback(SplitInstallService splitInstallService, TaskWrapper<Integer> taskWrapper) {
        super(splitInstallService, taskWrapper);
    }

    @Override // com.alibaba.android.split.core.splitinstall.SplitInstallServiceCallback
    public final void onStartInstall(int sessionId, Bundle bundle) throws RemoteException {
        // The superclass handler runs first, and only after it returns is the task completed with
        // the boxed session id; if it throws, the task is not completed here.
        super.onStartInstall(sessionId, bundle);
        this.taskWrapper.notifyComplete(Integer.valueOf(sessionId));
    }
}
