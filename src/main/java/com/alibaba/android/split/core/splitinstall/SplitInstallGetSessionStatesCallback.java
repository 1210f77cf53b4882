/*
 * Answers a query for all sessions by converting each returned bundle into a
 * SplitInstallSessionState, in the service's order, and completing the task with that list.
 */
package com.alibaba.android.split.core.splitinstall;

import android.os.Bundle;
import android.os.RemoteException;

import com.alibaba.android.split.core.tasks.TaskWrapper;

import java.util.ArrayList;
import java.util.List;

final class SplitInstallGetSessionStatesCallback extends SplitInstallServiceCallback {
    public SplitInstallGetSessionStatesCallback(SplitInstallService splitInstallService, TaskWrapper taskWrapper) {
        super(splitInstallService, taskWrapper);
    }

    public final void onGetSessionStates(List<Bundle> list) throws RemoteException {
        super.onGetSessionStates(list);
        // Presized to the bundle count; an empty reply completes the task with an empty list.
        List arrayList = new ArrayList(list.size());
        for (Bundle create : list) {
            arrayList.add(SplitInstallSessionState.create(create));
        }
        this.taskWrapper.notifyComplete(arrayList);
    }
}
