package com.taobao.alijk.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Watches the pages while the real-name face verification runs; it keeps whether the verification ended
 * normally (its result came back) or the risk check stopped.
 */
public class FaceActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private volatile boolean mNormalExit;

    public void setNormalExit(boolean normalExit) {
        mNormalExit = normalExit;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
