/*
 * Boot step that hands all of its work to OrangeInitHelper.init when the task runs.
 */
package com.briretec.inspect.task;

import com.briretec.boottask.Task;
import com.briretec.inspect.orange.OrangeInitHelper;

public class OrangeInitTask extends Task {
    public OrangeInitTask(int priority) {
        super(priority, "OrangeInitTask");
    }

    @Override
    public void run() {
        OrangeInitHelper.init();
    }
}
