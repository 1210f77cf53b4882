/*
 * Startup task that passes the application from GlobalConfig, not the one the factory sets, to
 * UpgradeUtils.init.
 */
package com.briretec.inspect.task;

import com.briretec.boottask.Task;
import com.briretec.inspect.update.UpgradeUtils;
import com.taobao.selvodor.GlobalConfig;

public class UpdateTask extends Task {
    public UpdateTask(int taskId) {
        super(taskId, "UpdateTask");
    }

    @Override
    public void run() {
        UpgradeUtils.init(GlobalConfig.getApplication());
    }
}
