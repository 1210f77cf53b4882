/*
 * Holds one shared, eagerly created instance that remembers the most recently set Activity through
 * a weak reference only.
 */
package com.taobao.selvodor.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class InspectionActivityManager {
    /**
     * The weak reference lets the Activity be garbage collected, so getCurrentActivity returns
     * null if nothing was set or the Activity has been collected.
     */
    private WeakReference<Activity> sCurrentActivityWeakRef;
    private static InspectionActivityManager sInstance = new InspectionActivityManager();


    private InspectionActivityManager() {
    }

    public static InspectionActivityManager getInstance() {
        return sInstance;
    }

    public Activity getCurrentActivity() {

        Activity currentActivity = null;
        if (sCurrentActivityWeakRef != null) {
            currentActivity = sCurrentActivityWeakRef.get();
        }
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        sCurrentActivityWeakRef = new WeakReference<Activity>(activity);
    }
}
