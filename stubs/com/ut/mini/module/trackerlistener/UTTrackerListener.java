// Stand-in for UT's tracker listener (outside tracking SDK): hears a tracker's page and send calls.
package com.ut.mini.module.trackerlistener;

import com.ut.mini.UTTracker;

import java.util.Map;

public abstract class UTTrackerListener {
    public abstract String trackerListenerName();

    public void pageAppear(UTTracker utTracker, Object aPageObject, String aCustomPageName, boolean aIsDonotSkipFlag) {
    }

    public void pageDisAppear(UTTracker utTracker, Object aPageObject) {
    }

    public void updateNextPageProperties(UTTracker utTracker, Map<String, String> aProperties) {
    }

    public void updatePageName(UTTracker utTracker, Object aPageObject, String aPageName) {
    }

    /** Called before a hit is sent; the listener may add to aLogMap. */
    public void send(UTTracker utTracker, Map<String, String> aLogMap) {
    }
}
