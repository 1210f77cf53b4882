// Stand-in for UT's team-work switches (outside tracking SDK): whether the automatic 1010 event is tracked.
package com.ut.mini.internal;

public class UTTeamWork {
    private static final UTTeamWork INSTANCE = new UTTeamWork();
    private boolean auto1010Track = true;

    public static UTTeamWork getInstance() {
        return INSTANCE;
    }

    public void closeAuto1010Track() {
        auto1010Track = false;
    }

    public boolean isAuto1010Track() {
        return auto1010Track;
    }
}
