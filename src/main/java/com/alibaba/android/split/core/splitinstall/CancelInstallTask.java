/*
 * Asks the remote split install service to cancel one install session and hands it a callback that
 * completes taskResultSender when the service answers. The base class receives queueTaskWrapper,
 * and excute runs later. excute fetches the bound service interface and passes this app's package
 * name, the session id and a bundle. If the binder call throws, it logs the session id and fails
 * the result task instead.
 */
package com.alibaba.android.split.core.splitinstall;

import android.os.Bundle;
import android.os.RemoteException;

import com.alibaba.android.split.api.ISplitInstallService;
import com.alibaba.android.split.core.internal.AbstractTask;
import com.alibaba.android.split.core.tasks.TaskWrapper;

final class CancelInstallTask extends AbstractTask {
    private final SplitInstallService splitInstallService;
    private final int session_id;
    private final TaskWrapper taskResultSender;

    public CancelInstallTask(SplitInstallService splitInstallService, TaskWrapper queueTaskWrapper, int id, TaskWrapper taskResultSender) {
        super(queueTaskWrapper);
        this.splitInstallService = splitInstallService;
        this.session_id = id;
        this.taskResultSender = taskResultSender;
    }

    public final void excute() {
        try {
            ISplitInstallService service = (ISplitInstallService) this.splitInstallService.serviceManager.getIInterface();
            service.cancelInstall(SplitInstallService.getPackageName(this.splitInstallService), this.session_id, SplitInstallService.getBundle(), new SplitInstallCancelCallback(this.splitInstallService, this.taskResultSender));
        } catch (RemoteException e) {
            SplitInstallService.getLogger().e(e, "cancelInstall(%d)", Integer.valueOf(this.session_id));
            // Only the binder-failure path completes the task here; on success,
            // SplitInstallCancelCallback completes it.
            this.taskResultSender.notifyCompleteWithFailure(new RuntimeException(e));
        }
    }
}
