// Stand-in for UT's app-status monitor (outside tracking SDK): counts started activities.
package com.ut.mini.module.appstatus;

import android.app.Activity;

public class UTAppStatusMonitor {
    private static final UTAppStatusMonitor INSTANCE = new UTAppStatusMonitor();
    private int started;

    public static UTAppStatusMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void onActivityStarted(Activity activity) {
        started++;
    }
}
