/*
 * Asks the remote split install service for the session states of this app's package, once the
 * base class has queued the task with queueTaskWrapper. SplitInstallGetSessionStatesCallback
 * receives the reply, turns each bundle into a SplitInstallSessionState and completes taskWrapper
 * with the list. A RemoteException is logged and fails taskWrapper instead.
 */
package com.alibaba.android.split.core.splitinstall;

import android.os.RemoteException;

import com.alibaba.android.split.api.ISplitInstallService;
import com.alibaba.android.split.core.internal.AbstractTask;
import com.alibaba.android.split.core.tasks.TaskWrapper;

final class GetSessionStatesTask extends AbstractTask {
    private final SplitInstallService splitInstallService;
    private final TaskWrapper taskWrapper;


    public GetSessionStatesTask(SplitInstallService splitInstallService, TaskWrapper queueTaskWrapper, TaskWrapper taskWrapper) {
        super(queueTaskWrapper);
        this.splitInstallService = splitInstallService;
        this.taskWrapper = taskWrapper;
    }

    public final void excute() {
        try {
            ISplitInstallService iInterface = (ISplitInstallService) splitInstallService.serviceManager.getIInterface();
            iInterface.getSessionStates(SplitInstallService.getPackageName(splitInstallService), new SplitInstallGetSessionStatesCallback(splitInstallService, this.taskWrapper));
        } catch (RemoteException e) {
            SplitInstallService.getLogger().e(e, "getSessionStates");
            this.taskWrapper.notifyCompleteWithFailure(new RuntimeException(e));
        }
    }
}
