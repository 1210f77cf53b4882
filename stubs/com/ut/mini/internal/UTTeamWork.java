// Stand-in for UT's team-work switches (outside tracking SDK): whether the automatic 1010 event is tracked, and the views left out of exposure tracking.
package com.ut.mini.internal;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class UTTeamWork {
    private static final UTTeamWork INSTANCE = new UTTeamWork();
    private boolean auto1010Track = true;
    private final Set<Object> ignored = Collections.newSetFromMap(new WeakHashMap<>());

    public static UTTeamWork getInstance() {
        return INSTANCE;
    }

    public void closeAuto1010Track() {
        auto1010Track = false;
    }

    public boolean isAuto1010Track() {
        return auto1010Track;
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
