/*
 * Receives the boot framework's per-task execution info and total cost when a project finishes,
 * and ignores them.
 */
package com.briretec.inspect.boot;

import com.briretec.boottask.ExecuteMonitor;
import com.briretec.boottask.IBootStatCallback;

import java.util.List;

public class BootStatCallback implements IBootStatCallback {
    @Override
    public void projectFinish(String projectName, List<ExecuteMonitor.ExecuteInfo> executeInfoList, long totalCost) {
    }
}
