/*
 * Startup task that calls AppGlobals.iniDramelor and catches any Throwable, printing its stack
 * trace, so a failure never leaves run.
 */
package com.briretec.inspect.task;

import com.briretec.boottask.Task;
import com.briretec.llm.assistant.main.utils.AppGlobals;

public class DramelorTask extends Task {
    public DramelorTask(int taskId) {
        super(taskId, "DramelorTask");
    }

    @Override
    public void run() {
        try {
            AppGlobals.INSTANCE.iniDramelor();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
