/*
 * Boot task that initializes the singleton CrashHandler with the application when run.
 */
package com.briretec.inspect.task;

import com.briretec.boottask.Task;
import com.briretec.inspect.crashrecovery.CrashHandler;

public class CrashHandleTask extends Task {
    public CrashHandleTask(int priority) {
        super(priority, "CrashHandleTask");
    }

    @Override
    public void run() {
        CrashHandler.getInstance().init(getApplication());
    }
}
