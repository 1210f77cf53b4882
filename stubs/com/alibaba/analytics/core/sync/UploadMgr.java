// Stand-in for the analytics upload manager (outside SDK): UT hits stay in memory (com.ut.mini), so starting it only marks it running.
package com.alibaba.analytics.core.sync;

public class UploadMgr {
    private static final UploadMgr sInstance = new UploadMgr();
    private boolean running;

    public static UploadMgr getInstance() {
        return sInstance;
    }

    public void start() {
        running = true;
    }

    public boolean isRunning() {
        return running;
    }
}
