// Stand-in for UT's tracker listener registry (outside tracking SDK): the trackers tell each registered listener.
package com.ut.mini.module.trackerlistener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UTTrackerListenerMgr {
    private static final UTTrackerListenerMgr INSTANCE = new UTTrackerListenerMgr();
    private final List<UTTrackerListener> listeners = new CopyOnWriteArrayList<>();

    public static UTTrackerListenerMgr getInstance() {
        return INSTANCE;
    }

    public void registerListener(UTTrackerListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void unregisterListener(UTTrackerListener listener) {
        listeners.remove(listener);
    }

    public List<UTTrackerListener> getListeners() {
        return listeners;
    }
}
