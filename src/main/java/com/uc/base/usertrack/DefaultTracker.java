/*
 * Implements ITracker by forwarding each call to the UTAnalytics default tracker; TrackerHolder
 * creates this class when no other tracker has been set. The default tracker is looked up again on
 * every call, not cached. If the lookup throws or yields null, the call does nothing, except
 * getPageProperties, which then returns a new empty map. Exceptions thrown by the forwarded calls
 * themselves are not caught.
 */
package com.uc.base.usertrack;

import com.uc.common.util.log.Logger;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTTracker;

import java.util.HashMap;
import java.util.Map;

public class DefaultTracker implements ITracker {
    private static final String TAG = "DefaultTracker";

    /**
     * Catches any Throwable, errors included, logs it and returns null, so each caller skips its
     * forwarded call.
     */
    private UTTracker getDefaultTracker() {
        try {
            return UTAnalytics.getInstance().getDefaultTracker();
        } catch (Throwable th) {
            Logger.e(TAG, "error while send", th);
            return null;
        }
    }

    @Override // com.uc.base.usertrack.ITracker
    public Map<String, String> getPageProperties(Object page) {
        UTTracker defaultTracker = getDefaultTracker();
        if (defaultTracker != null) {
            return defaultTracker.getPageProperties(page);
        }
        return new HashMap<>();
    }

    @Override // com.uc.base.usertrack.ITracker
    public void pageAppear(Object page) {
        UTTracker defaultTracker = getDefaultTracker();
        if (defaultTracker != null) {
            defaultTracker.pageAppear(page);
        }
    }

    /**
     * Forwards to the SDK's pageAppearDonotSkip, not pageAppear, so callers pick which variant the
     * SDK receives.
     */
    @Override // com.uc.base.usertrack.ITracker
    public void pageAppearDonotSkip(Object page) {
        UTTracker defaultTracker = getDefaultTracker();
        if (defaultTracker != null) {
            defaultTracker.pageAppearDonotSkip(page);
        }
    }

    @Override // com.uc.base.usertrack.ITracker
    public void pageDisAppear(Object page) {
        UTTracker defaultTracker = getDefaultTracker();
        if (defaultTracker != null) {
            defaultTracker.pageDisAppear(page);
        }
    }

    @Override // com.uc.base.usertrack.ITracker
    public void removeGlobalProperty(String key) {
        UTTracker defaultTracker = getDefaultTracker();
        if (defaultTracker != null) {
            defaultTracker.removeGlobalProperty(key);
        }
    }

    @Override // com.uc.base.usertrack.ITracker
    public void send(Map<String, String> hit) {
        UTTracker defaultTracker = getDefaultTracker();
        if (defaultTracker != null) {
            defaultTracker.send(hit);
        }
    }

    @Override // com.uc.base.usertrack.ITracker
    public void setGlobalProperty(String key, String value) {
        UTTracker defaultTracker = getDefaultTracker();
        if (defaultTracker != null) {
            defaultTracker.setGlobalProperty(key, value);
        }
    }

    @Override // com.uc.base.usertrack.ITracker
    public void skipPage(Object page) {
        UTTracker defaultTracker = getDefaultTracker();
        if (defaultTracker != null) {
            defaultTracker.skipPage(page);
        }
    }

    @Override // com.uc.base.usertrack.ITracker
    public void updateNextPageProperties(Map<String, String> properties) {
        UTTracker defaultTracker = getDefaultTracker();
        if (defaultTracker != null) {
            defaultTracker.updateNextPageProperties(properties);
        }
    }

    @Override // com.uc.base.usertrack.ITracker
    public void updatePageName(Object page, String pageName) {
        UTTracker defaultTracker = getDefaultTracker();
        if (defaultTracker != null) {
            defaultTracker.updatePageName(page, pageName);
        }
    }

    @Override // com.uc.base.usertrack.ITracker
    public void updatePageProperties(Object page, Map<String, String> properties) {
        UTTracker defaultTracker = getDefaultTracker();
        if (defaultTracker != null) {
            defaultTracker.updatePageProperties(page, properties);
        }
    }

    @Override // com.uc.base.usertrack.ITracker
    public void pageAppear(Object page, String pageName) {
        UTTracker defaultTracker = getDefaultTracker();
        if (defaultTracker != null) {
            defaultTracker.pageAppear(page, pageName);
        }
    }

    @Override // com.uc.base.usertrack.ITracker
    public void pageAppearDonotSkip(Object page, String pageName) {
        UTTracker defaultTracker = getDefaultTracker();
        if (defaultTracker != null) {
            defaultTracker.pageAppearDonotSkip(page, pageName);
        }
    }
}
