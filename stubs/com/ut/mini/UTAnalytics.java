// Stand-in for the UT analytics SDK (outside tracking service): keeps its tracker in memory, sends nothing out.
package com.ut.mini;

import android.app.Application;

import java.util.Map;

public class UTAnalytics {
    private static final UTAnalytics INSTANCE = new UTAnalytics();
    private final UTTracker tracker = new UTTracker();
    private boolean init;

    private static boolean disableWindvane;

    public static void setDisableWindvane(boolean disable) {
        disableWindvane = disable;
    }

    public static UTAnalytics getInstance() {
        return INSTANCE;
    }

    public boolean isInit() {
        return init;
    }

    /**
     * Both arguments are ignored and only the init flag is set; the real SDK reads the app
     * version, channel and other settings from utApplication when it starts.
     */
    public void setAppApplicationInstance(Application application, IUTApplication utApplication) {
        init = true;
    }

    public UTTracker getDefaultTracker() {
        return tracker;
    }

    public void updateUserAccount(String nick, String userId, String openId) {
        tracker.setGlobalProperty("_nick", nick);
        tracker.setGlobalProperty("_userId", userId);
    }

    public void updateSessionProperties(Map<String, String> properties) {
        if (properties != null) {
            for (Map.Entry<String, String> e : properties.entrySet()) tracker.setGlobalProperty(e.getKey(), e.getValue());
        }
    }

    public void turnOffAutoPageTrack() {
    }

    public void agreeToGetOaid(boolean agree) {
        if (agree) {
            agreeToGetOaid();
        }
    }

    /** The user agreed: the OAID is collected into SimpleVariables. */
    public void agreeToGetOaid() {
        com.alibaba.analytics.core.SimpleVariables.getInstance().agreeToGetOaid();
    }
}
