// Stand-in for UT's team-work helper (outside tracking SDK): remembers the views left out of exposure tracking.
package com.ut.mini.internal;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class UTTeamWork {
    private static final UTTeamWork INSTANCE = new UTTeamWork();
    private final Set<Object> ignored = Collections.newSetFromMap(new WeakHashMap<>());

    public static UTTeamWork getInstance() {
        return INSTANCE;
    }

    public void setIgnoreTagForExposureView(Object view) {
        if (view != null) ignored.add(view);
    }

    private final Set<Object> exposureTracked = Collections.newSetFromMap(new WeakHashMap<>());

    /** Exposure tracking starts for the page's views. */
    public void startExpoTrack(Object activity) {
        if (activity != null) exposureTracked.add(activity);
    }
}
