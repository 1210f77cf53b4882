/*
 * Boot task that, when run, tells the doctor-info cache manager singleton to initialise its cached
 * data.
 */
package com.briretec.inspect.task;

import com.briretec.aichat.manager.DoctorInfoCacheManager;
import com.briretec.boottask.Task;

public class DoctorInfoCacheTask extends Task {

    public DoctorInfoCacheTask(int type) {
        super(type, "DoctorInfoCacheTask");
    }

    @Override
    public void run() {
        DoctorInfoCacheManager.getInstance().initCacheData();
    }
}
