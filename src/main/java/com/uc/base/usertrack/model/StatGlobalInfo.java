/*
 * Process-wide tracking state, reached through getInstance, that keeps per-activity page data
 * keyed by the activity's hashCode plus one shared map of properties for the next page.
 * updateCurrentActivity selects the activity that the current-page calls act on, so it has to run
 * before them; until then, or once the weakly held activity is collected, those calls return null
 * or do nothing. setCurrentPage and the addCurrentPage methods create the activity's
 * StatActivityInfo on demand, while reads and clears never create one. destoryActivity drops the
 * entry; otherwise it stays in the map.
 */
package com.uc.base.usertrack.model;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.uc.base.usertrack.listener.PageLifeCycleListener;
import com.uc.base.usertrack.viewtracker.pageview.UtStatPageInfo;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StatGlobalInfo {
    private static final String TAG = "StatGlobalInfo";
    /**
     * Held weakly, so this singleton does not by itself keep the activity from being collected.
     */
    private WeakReference<Activity> mCurrentActivityRef;
    private PageLifeCycleListener mPageLifeCycleListener;
    /**
     * Keyed by Activity.hashCode() rather than the activity object, so entries hold no reference
     * to the activity.
     */
    private Map<Integer, StatActivityInfo> mActivityInfos;
    private Map<String, String> mNextPageProperties;

    public StatGlobalInfo() {
        this.mActivityInfos = new ConcurrentHashMap<>();
        this.mNextPageProperties = new ConcurrentHashMap<>();
    }

    @NonNull
    private StatActivityInfo ensureStatActivityInfo() {
        Activity act = getCurrentActivity();
        if (act == null) {
            return null;
        }
        StatActivityInfo activityInfo = this.mActivityInfos.get(act.hashCode());
        if (activityInfo == null) {
            activityInfo = new StatActivityInfo();
            this.mActivityInfos.put(act.hashCode(),activityInfo);
        }
        return activityInfo;
    }

    public static StatGlobalInfo getInstance() {
        return Holder.sInstance;
    }

    public void addCurrentPageProperties(Map<String, String> properties) {
        StatActivityInfo activityInfo = this.ensureStatActivityInfo();
        if (activityInfo == null) {
            return;
        }
        activityInfo.addCurrentPageProperties(properties);
    }

    public void addCurrentPageProperty(String key, String value) {
        StatActivityInfo activityInfo = this.ensureStatActivityInfo();
        if (activityInfo == null) {
            return;
        }
        activityInfo.addCurrentPageProperty(key, value);
    }

    /**
     * Next-page properties are global, not per activity; unlike the current-page adders, a null
     * key or value here goes straight to ConcurrentHashMap and throws NullPointerException.
     */
    public void addNextPageProperties(Map<String, String> properties) {
        mNextPageProperties.putAll(properties);
    }

    public void addNextPageProperty(String key, String value) {
        this.mNextPageProperties.put(key, value);
    }

    public void clearCurrentPageProperties() {
        Activity act = getCurrentActivity();
        if (act == null) {
            return;
        }
        StatActivityInfo activityInfo = mActivityInfos.get(act.hashCode());
        if (activityInfo != null) {
            activityInfo.clearCurrentPageProperties();
        }
    }

    public void clearNextPageProperties() {
        this.mNextPageProperties.clear();
    }

    public void destoryActivity(Activity activity) {
        if (activity != null) {
            int key = activity.hashCode();
            this.mActivityInfos.remove(key);
        }
    }

    public Activity getCurrentActivity() {
        return this.mCurrentActivityRef == null ? null : this.mCurrentActivityRef.get();
    }

    public UtStatPageInfo getCurrentPageInfo() {
        Activity act = this.getCurrentActivity();
        if (act == null) {
            return null;
        }
        StatActivityInfo activityInfo = mActivityInfos.get(act.hashCode());
        return activityInfo != null ? activityInfo.getCurrentPageInfo() : null;
    }

    /**
     * Returns the entry's live map, so changes made through it are seen by later reads; null when
     * there is no activity or no entry yet.
     */
    public Map<String, String> getCurrentPageProperties() {
        Activity act = this.getCurrentActivity();
        if (act == null) {
            return null;
        }

        StatActivityInfo activityInfo = this.mActivityInfos.get(act.hashCode());
        return activityInfo != null ? activityInfo.getCurrentPageProperties() : null;
    }

    public Map<String, String> getNextPageProperties() {
        return this.mNextPageProperties;
    }

    public PageLifeCycleListener getPageLifeCycleListener() {
        return this.mPageLifeCycleListener;
    }

    public void setCurrentPage(UtStatPageInfo pageStatInfo) {
        StatActivityInfo activityInfo = this.ensureStatActivityInfo();
        if (activityInfo == null) {
            return;
        }

        activityInfo.setCurrentPage(pageStatInfo);
    }

    public void setPageLifeCycleListener(PageLifeCycleListener pageLifeCycleListener) {
        this.mPageLifeCycleListener = pageLifeCycleListener;
    }

    /**
     * Replacing the reference switches every current-page call to this activity; passing null
     * makes them behave as if no activity exists.
     */
    public void updateCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivityRef = new WeakReference<>(mCurrentActivity);
    }

    /**
     * Initialization-on-demand holder: the instance is created when getInstance first touches
     * Holder, and JVM class initialization makes that happen once.
     */
    public static class Holder {
        private static StatGlobalInfo sInstance = new StatGlobalInfo();

        private Holder() {
        }
    }
}
