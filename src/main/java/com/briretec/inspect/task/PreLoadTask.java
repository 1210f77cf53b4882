/*
 * Boot step whose run calls initPreLoad on the shared AppGlobals instance and does nothing else.
 */
package com.briretec.inspect.task;

import com.briretec.boottask.Task;
import com.briretec.llm.assistant.main.utils.AppGlobals;

public class PreLoadTask extends Task {

    public PreLoadTask(int priority) {
        super(priority, "PreloadTask");
    }

    @Override
    public void run() {
        AppGlobals.INSTANCE.initPreLoad();
    }
}
