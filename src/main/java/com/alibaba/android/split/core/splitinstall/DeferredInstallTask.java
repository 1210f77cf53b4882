/*
 * Asks the remote split install service to install the named modules later, after converting the
 * module names into module bundles. The task is queued through the base class with
 * queueTaskWrapper, and excute runs afterwards. On success, SplitInstallDeferredInstallCallback
 * completes taskWrapper with null. A RemoteException is logged with the module list and fails
 * taskWrapper instead.
 */
package com.alibaba.android.split.core.splitinstall;

import android.os.RemoteException;

import com.alibaba.android.split.api.ISplitInstallService;
import com.alibaba.android.split.core.internal.AbstractTask;
import com.alibaba.android.split.core.tasks.TaskWrapper;

import java.util.List;

final class DeferredInstallTask extends AbstractTask {
    private SplitInstallService splitInstallService;
    private List<String> moduleNames;
    private TaskWrapper taskWrapper;

    public DeferredInstallTask(SplitInstallService splitInstallService, TaskWrapper queueTaskWrapper,List<String> moduleNames,TaskWrapper taskWrapper) {
        super(queueTaskWrapper);
        this.splitInstallService = splitInstallService;
        this.moduleNames = moduleNames;
        this.taskWrapper = taskWrapper;
    }

    public final void excute() {
        try {
            ISplitInstallService iInterface = (ISplitInstallService) splitInstallService.serviceManager.getIInterface();
            iInterface.deferredInstall(SplitInstallService.getPackageName(splitInstallService), SplitInstallService.toModuleBundles(this.moduleNames), SplitInstallService.getBundle(), new SplitInstallDeferredInstallCallback(splitInstallService, this.taskWrapper));
        } catch (RemoteException e) {
            SplitInstallService.getLogger().e(e, "deferredInstall(%s)", this.moduleNames);
            // The callback and this catch block complete the same taskWrapper.
            this.taskWrapper.notifyCompleteWithFailure(new RuntimeException(e));
        }
    }
}
