/*
 * Boot step that starts push handling by passing the task's application to PushManager.initPush.
 */
package com.briretec.inspect.task;

import com.briretec.boottask.Task;
import com.briretec.inspect.push.PushManager;

public class InitPushTask extends Task {
    public InitPushTask(int priority) {
        super(priority, "InitPush");
    }

    @Override
    public void run() {
        PushManager.initPush(getApplication());
    }
}
