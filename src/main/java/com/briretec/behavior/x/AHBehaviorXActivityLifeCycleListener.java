/*
 * Counts started activities that are not blacklisted to detect when the whole app enters the
 * foreground (count leaves 0) or the background (count returns to 0), and reports those edges to
 * AppEventListener. The other lifecycle callbacks only log.
 */
package com.briretec.behavior.x;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.briretec.behavior.x.event.AppEventListener;
import com.taobao.diandian.util.AHLog;

import java.util.ArrayList;
import java.util.List;

public class AHBehaviorXActivityLifeCycleListener implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "AHBXActivityLifeCycle";

    /**
     * The number of non-blacklisted activities currently between onStart and onStop.
     */
    private int activityCount = 0;

    // Activity 黑名单（不参与前后台切换统计的Activity）
    private static List<String> blackList = new ArrayList<>();

    /**
     * 增加 Activity 黑名单
     */
    public void addBlackList(String activityClassName) {
        blackList.add(activityClassName);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        AHLog.Logd(TAG, "onActivityCreated: " + activity);
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        AHLog.Logd(TAG, "onActivityDestroyed: " + activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        AHLog.Logd(TAG, "onActivityPaused: " + activity);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        AHLog.Logd(TAG, "onActivityResumed: " + activity);
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        AHLog.Logd(TAG, "onActivitySaveInstanceState: " + activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        AHLog.Logd(TAG, "onActivityStarted: " + activity);
        // Skipping here and in onActivityStopped keeps blacklisted activities out of the count in
        // both directions.
        if (blackList.contains(activity.getClass().getName())) {
            AHLog.Logd(TAG, "onActivityStarted activityInBlackList: " + activity);
            return;
        }

        // The test comes before the increment, so only the first counted activity triggers
        // foreground. Example: A starts (0→1, foreground), B starts (1→2), A stops (2→1), B stops
        // (1→0, background).
        if (activityCount == 0) {
            AHLog.Loge(TAG, "app Foreground: " + activity);
            AppEventListener.instance().notifyForeground(activity);
        }
        activityCount++;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        AHLog.Logd(TAG, "onActivityStopped: " + activity);
        if (blackList.contains(activity.getClass().getName())) {
            AHLog.Logd(TAG, "onActivityStopped activityInBlackList: " + activity);
            return;
        }

        // The decrement comes before the test, mirroring onActivityStarted, so background fires
        // when the last counted activity stops.
        activityCount --;
        if (activityCount == 0) {
            AHLog.Loge(TAG, "app Background: " + activity);
            AppEventListener.instance().notifyBackground(activity);
        }
    }
}
