/*
 * Tracks whether the app's main process has any started activity and announces each move between
 * foreground and background. init registers one lazily built lifecycle callback with the
 * Application. Each start in the main process raises a shared counter, and each stop lowers it.
 * The 0→1 step sends a package-scoped foreground broadcast and then calls every listener in the
 * list while holding sLock; the 1→0 step does the same for background. Separately,
 * isPackageInstalled looks for a package name in the device's installed-package list.
 */
package com.tmall.wireless.common.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.alibaba.wireless.security.aopsdk.replace.android.content.pm.PackageManager;
import com.briretec.client.system.ProcessUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * App status related util class, like Application's init and app-status check.
 */
public final class TMAppStatusUtil {
    private static final String TAG = "tmall-" + TMAppStatusUtil.class.getSimpleName();

    /**
     * Listeners are iterated while holding sLock, so changes to this list made under the same lock
     * cannot interleave with a notification pass.
     */
    private static List<OnAppStatusChangeListener> sAppStatusChangeListenerList = new ArrayList<>();

    public static final String ACTION_ACTIVITY_CREATE = "com.tmall.wireless.action.activity_create";
    public static final String ACTION_ACTIVITY_START = "com.tmall.wireless.action.activity_start";
    public static final String ACTION_ACTIVITY_RESUME = "com.tmall.wireless.action.activity_resume";
    public static final String ACTION_ACTIVITY_PAUSE = "com.tmall.wireless.action.activity_pause";
    public static final String ACTION_ACTIVITY_STOP = "com.tmall.wireless.action.activity_stop";
    public static final String ACTION_ACTIVITY_DESTROY = "com.tmall.wireless.action.activity_destroy";
    public static final String ACTION_APP_SWITCH_TO_FOREGROUND = "com.tmall.wireless.action.app_switch_to_foreground";
    public static final String ACTION_APP_SWITCH_TO_BACKGROUND = "com.tmall.wireless.action.app_switch_to_background";
    public static final String PARAM_ACTIVITY = "activity";
    public static final String PARAM_BUNDLE = "bundle";

    /**
     * Zero-length array that serves only as the monitor guarding the listener list.
     */
    private static byte[] sLock = new byte[0];
    public interface OnAppStatusChangeListener {
        void onAppSwitchToForeground(Activity activity);
        void onAppSwitchToBackground(Activity activity);
    }

    /**
     * Number of main-process activities that are started but not yet stopped. Only the lifecycle
     * callbacks, which Android delivers on the main thread, change it; volatile makes the latest
     * value visible to readers on other threads.
     */
    private static volatile int sVisibleActivityCount = 0;

    /**
     * sActivityLifecycleCallbacks Monitor the switch between foreground and background
     */
    private static Application.ActivityLifecycleCallbacks sActivityLifecycleCallbacks = null;
    /**
     * Returns the same callback object on every call, so calling init twice registers it twice and
     * every start and stop would then be counted twice.
     */
    private static Application.ActivityLifecycleCallbacks getsActivityLifecycleCallbacks() {
        if (sActivityLifecycleCallbacks == null) {
            sActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {}

                @Override
                public void onActivityStarted(Activity activity) {
                    // Only main-process activities are counted, so activities in other processes
                    // never trigger the transition events.
                    if (ProcessUtil.isInMainProcess(activity)) {
                        sVisibleActivityCount++;
                        // Example: A starts (count 1, foreground fires); A opens B, B starts (2)
                        // before A stops (1), so no event fires; only the last stop, bringing the
                        // count to 0, reports background.
                        if (sVisibleActivityCount == 1) {
                            Intent intent = new Intent(ACTION_APP_SWITCH_TO_FOREGROUND);
                            // Restricting the broadcast to this package keeps other apps'
                            // receivers from getting it.
                            intent.setPackage(activity.getPackageName());
                            activity.getApplicationContext().sendBroadcast(intent);
                            // Listeners run on the callback thread after the broadcast is sent, so
                            // a slow listener delays the activity's start callback chain.
                            synchronized (sLock) {
                                if (!sAppStatusChangeListenerList.isEmpty()) {
                                    for (OnAppStatusChangeListener listener : sAppStatusChangeListenerList) {
                                        listener.onAppSwitchToForeground(activity);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {}

                @Override
                public void onActivityPaused(Activity activity) {}

                @Override
                public void onActivityStopped(Activity activity) {
                    if (ProcessUtil.isInMainProcess(activity)) {
                        sVisibleActivityCount--;
                        // Mirror of the start path: only the step down to zero counts as going to
                        // background.
                        if (sVisibleActivityCount == 0) {
                            Intent intent = new Intent(ACTION_APP_SWITCH_TO_BACKGROUND);
                            intent.setPackage(activity.getPackageName());
                            activity.getApplicationContext().sendBroadcast(intent);
                            synchronized (sLock) {
                                if (!sAppStatusChangeListenerList.isEmpty()) {
                                    for (OnAppStatusChangeListener listener : sAppStatusChangeListenerList) {
                                        listener.onAppSwitchToBackground(activity);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

                @Override
                public void onActivityDestroyed(Activity activity) {}
            };
        }
        return sActivityLifecycleCallbacks;
    }

    /**
     * Register activity lifecycle callbacks {@link android.app.Application.ActivityLifecycleCallbacks}
     */
    public static void init(Application app) {
        // Call this before any activity starts. An activity already started at registration has
        // only its stop counted, which takes the counter to -1 and suppresses the next foreground
        // event.
        app.registerActivityLifecycleCallbacks(getsActivityLifecycleCallbacks());
    }

    /**
     * 判断某个应用是否安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) throws Throwable {
        // Flags 0 asks for basic package info only; any error from the wrapper call propagates to
        // the caller.
        List<PackageInfo> pkgList = PackageManager.getInstalledPackages(context.getPackageManager(), 0);
        for (int i = 0; i < pkgList.size(); i++) {
            PackageInfo pI = pkgList.get(i);
            // The match ignores case, and a null packageName never matches, so the method then
            // returns false.
            if (pI.packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }
}
