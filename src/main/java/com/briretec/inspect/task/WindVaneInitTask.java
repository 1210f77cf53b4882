/*
 * Startup task that passes getApplication(), which TaskFactory sets before returning it, to
 * WindVaneHelper.initWindVane.
 */
package com.briretec.inspect.task;

import com.briretec.boottask.Task;
import com.briretec.inspect.windvane.WindVaneHelper;

public class WindVaneInitTask extends Task {
    public WindVaneInitTask(int taskId) {
        super(taskId, "WindVaneInitTask");
    }

    @Override
    public void run() {
        WindVaneHelper.initWindVane(getApplication());
    }
}
