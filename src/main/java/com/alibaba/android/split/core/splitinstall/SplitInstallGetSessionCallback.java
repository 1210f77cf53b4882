/*
 * Answers a single-session query. After the base callback runs, the returned bundle becomes a
 * SplitInstallSessionState that completes the task.
 */
package com.alibaba.android.split.core.splitinstall;

import android.os.Bundle;
import android.os.RemoteException;

import com.alibaba.android.split.core.tasks.TaskWrapper;

final class SplitInstallGetSessionCallback extends SplitInstallServiceCallback {
    public SplitInstallGetSessionCallback(SplitInstallService splitInstallService, TaskWrapper taskWrapper) {
        super(splitInstallService, taskWrapper);
    }

    public final void onGetSession(int i, Bundle bundle) throws RemoteException {
        super.onGetSession(i, bundle);
        this.taskWrapper.notifyComplete(SplitInstallSessionState.create(bundle));
    }
}
