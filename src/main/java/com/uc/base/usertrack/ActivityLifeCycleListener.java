/*
 * Tracks whether the app is in the foreground and reports page visibility, as application-wide
 * activity lifecycle callbacks. Started and stopped activities are counted, leaving out the
 * launcher activity. The first start stamps the foreground time, and the last stop sends a custom
 * hit with event id 1010 carrying the foreground duration and the time since the previous
 * backgrounding. Resume and pause report the current page from StatGlobalInfo as appearing or
 * disappearing through UTStatHelper. The counters are plain fields, relying on Android delivering
 * these callbacks on the main thread.
 */
package com.uc.base.usertrack;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.SystemClock;

import com.uc.base.usertrack.model.StatGlobalInfo;
import com.uc.base.usertrack.viewtracker.pageview.UtStatPageInfo;
import com.uc.common.util.concurrent.ThreadManager;
import com.uc.common.util.log.Logger;
import com.uc.common.util.text.StringUtil;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import java.util.Map;

public class ActivityLifeCycleListener implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "ActivityLifeCycleListener";
    private static final String UC_LAUNCHER_ACTIVITY_NAME = "com.UCMobile.main.UCMobile";
    /**
     * Number of started, not yet stopped activities other than the launcher activity; reaching
     * zero means the app went to the background.
     */
    private int mActivitiesActive = 0;
    /**
     * SystemClock.elapsedRealtime of the last switch to the foreground; the foreground duration is
     * measured from it.
     */
    private long mToForegroundTimestamp = 0;
    /**
     * elapsedRealtime of the previous switch to the background; it stays 0 until the first one,
     * which send1010Hit reads as no previous background.
     */
    private long mToBackgroundTimestamp = 0;
    private boolean mIsInForeground = false;

    /**
     * Going to the background, the duration is computed and the hit sent before the background
     * stamp is overwritten, so the hit measures from the previous background. Example: foreground
     * at 10000 ms and background at 25000 ms give a duration of 15000 with a second value of 0 on
     * the first cycle; a later foreground at 40000 and background at 50000 give 10000 and 50000 -
     * 25000 = 25000.
     */
    private void changeForeground(boolean foreground) {
        if (foreground) {
            this.mToForegroundTimestamp = SystemClock.elapsedRealtime();
            return;
        }
        send1010Hit(SystemClock.elapsedRealtime() - this.mToForegroundTimestamp, this.mToBackgroundTimestamp);
        this.mToBackgroundTimestamp = SystemClock.elapsedRealtime();
    }

    /**
     * When visible, it reports the page recorded in StatGlobalInfo as appearing, with its
     * properties, or nothing if no page is recorded. When hidden, it always reports a
     * disappearance, even without a recorded page.
     */
    private void currentPageVisibilityChanged(boolean visible) {
        Logger.d(TAG, "currentPageVisibilityChanged:" + visible);
        if (visible) {
            StatGlobalInfo statGlobalInfo = StatGlobalInfo.getInstance();
            UtStatPageInfo currentPageInfo = statGlobalInfo.getCurrentPageInfo();
            if (currentPageInfo != null) {
                if (statGlobalInfo.getCurrentActivity() != null) {
                    Logger.d(TAG, "resume activity:" + statGlobalInfo.getCurrentActivity().getClass().getSimpleName() + ",page:" + currentPageInfo.pageName);
                }
                Map<String, String> currentPageProperties = StatGlobalInfo.getInstance().getCurrentPageProperties();
                UTStatHelper.getInstance().pageAppear(currentPageInfo, currentPageProperties);
                return;
            }
            return;
        }
        UTStatHelper.getInstance().pageDisappear();
    }

    /**
     * Compares the component's class name ignoring case; a null activity or component counts as
     * not the launcher.
     */
    private boolean isUCLauncherActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        ComponentName component = activity.getComponentName();
        if (component == null) {
            return false;
        }
        return StringUtil.equalsIgnoreCase(UC_LAUNCHER_ACTIVITY_NAME, component.getClassName());
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Makes the new activity current and passes it to the tracker's skipPage; its page is
        // reported later, on resume.
        StatGlobalInfo.getInstance().updateCurrentActivity(activity);
        TrackerHolder.getInstance().getTracker().skipPage(activity);
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityDestroyed(Activity activity) {
        StatGlobalInfo.getInstance().destoryActivity(activity);
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPaused(Activity activity) {
        currentPageVisibilityChanged(false);
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityResumed(Activity activity) {
        // Runs before the visibility change so the resume log names this activity.
        StatGlobalInfo.getInstance().updateCurrentActivity(activity);
        currentPageVisibilityChanged(true);
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStarted(Activity activity) {
        // The launcher activity is skipped here and on stop alike, so the count stays balanced.
        if (isUCLauncherActivity(activity)) {
            return;
        }
        this.mActivitiesActive++;
        // Only the switch from background stamps the foreground time; later starts just raise the
        // count.
        if (!this.mIsInForeground) {
            changeForeground(true);
        }
        this.mIsInForeground = true;
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStopped(Activity activity) {
        if (isUCLauncherActivity(activity)) {
            return;
        }
        this.mActivitiesActive--;
        if (this.mActivitiesActive == 0) {
            this.mIsInForeground = false;
            changeForeground(false);
        }
    }

    /**
     * Builds the hit on the calling thread and sends it on a ThreadManager thread; zero or
     * negative durations send nothing. The second value is measured at send time, so it covers the
     * background gap plus the foreground period that just ended.
     */
    public void send1010Hit(final long foregroundDuration, final long lastBackgroundTimestamp) {
        if (foregroundDuration > 0) {
            long elapsedRealtime = 0 != lastBackgroundTimestamp ? SystemClock.elapsedRealtime() - lastBackgroundTimestamp : 0L;
            final UTOriginalCustomHitBuilder uTOriginalCustomHitBuilder = new UTOriginalCustomHitBuilder("UT", 1010, "" + foregroundDuration, "" + elapsedRealtime, null, null);
            uTOriginalCustomHitBuilder.setProperty("_priority", "5");
            uTOriginalCustomHitBuilder.setProperty(UTConstants.SEND_LOG_SYNC, "yes");
            ThreadManager.post(3, new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    ITracker tracker = TrackerHolder.getInstance().getTracker();
                    if (tracker != null) {
                        tracker.send(uTOriginalCustomHitBuilder.build());
                    }
                }
            });
        }
    }
}
