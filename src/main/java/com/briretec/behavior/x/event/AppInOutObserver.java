/*
 * Records app-open and app-leave tracking events from the foreground and background callbacks.
 * Each callback hands its work to ThreadManager. Foreground refreshes today's launch count and
 * sends an appIn event; background sends an appOut event and persists the count. State is shared
 * through fields and shared preferences: appInTime and lastAppInTime set by appIn are reused by
 * the next appOut, and the background moment stored by appOut measures time away on the next
 * appIn.
 */
package com.briretec.behavior.x.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.briretec.behavior.x.bean.BehaviorBean;
import com.briretec.behavior.x.config.ConfigManager;
import com.briretec.behavior.x.util.Utils;
import com.briretec.client.uitils.ThreadManager;
import com.briretec.client.usertrack.UserTrackHelper;
import com.taobao.diandian.util.AHLog;
import com.taobao.mobile.dipei.util.SharedPreferencesUtils;

public class AppInOutObserver implements AppEventListener.Observer {

    private static final String TAG = "AppInOutObserver";

    private static final String SP_KEY_APP_OUT_ELAPSED_REAL_TIME = "SP_KEY_APP_OUT_ELAPSED_REAL_TIME";
    private static final String SP_KEY_APP_IN_CURRENT_TIME = "SP_KEY_APP_IN_CURRENT_TIME";
    private static final String SP_KEY_APP_LAUNCH_COUNT = "SP_KEY_APP_LAUNCH_COUNT";
    private static final String SP_KEY_CURRENT_DATE = "SP_KEY_CURRENT_DATE";

    /**
     * Today's launch number, loaded and incremented on each foreground but written back to
     * preferences only on background.
     */
    private int launchCount = 0;
    /**
     * These two flags are cleared after the first foreground and first background of this
     * instance, and are reported as d5 "1" versus "0".
     */
    private boolean firstLaunch = true;
    private boolean firstQuit = true;
    /**
     * Both stay unchanged when collection is off, so appOut then reports the values from the last
     * collected appIn, or 0.
     */
    private long lastAppInTime = 0;
    private long appInTime = 0;
    private String currentFlutterPage;

    @Override
    public void onBackground(final Activity activity) {
        ThreadManager.post(1, new Runnable() {
            @Override
            public void run() {
                if (activity == null) return;
                if (firstQuit) {
                    AHLog.Loge(TAG, "first quit");
                }
                appOutEvent(activity);
                firstQuit = false;
                // Because the count is persisted only here, a launch counted on foreground stays
                // stored only if the app later reaches background.
                SharedPreferencesUtils.setParam(activity.getApplicationContext(), SP_KEY_APP_LAUNCH_COUNT, launchCount);
            }
        });
    }

    @Override
    public void onForeground(final Activity activity) {
        ThreadManager.post(1, new Runnable() {
            @Override
            public void run() {
                if (activity == null) return;
                if (firstLaunch) {
                    AHLog.Loge(TAG, "first launch");
                }
                // Reloads from preferences rather than using the field, so a new date restarts the
                // count. For example, a stored 2 on the same date gives launchCount 3.
                launchCount = getLastLaunchCount(activity.getApplicationContext());
                launchCount++;
                appInEvent(activity);
                firstLaunch = false;

            }
        });
    }

    public void setCurrentFlutterPage(String currentFlutterPage) {
        this.currentFlutterPage = currentFlutterPage;
        AHLog.Logd(TAG, "setCurrentFlutterPage: " + this.currentFlutterPage);
    }

    private void appInEvent(final Activity activity) {
        if (!ConfigManager.shouldCollect()) return;
        // 上次打开时间
        lastAppInTime = (Long) SharedPreferencesUtils.getParam(activity.getApplicationContext(), SP_KEY_APP_IN_CURRENT_TIME, 0L);
        AHLog.Logd(TAG, "lastAppInTime: " + lastAppInTime);
        // 本次打开时间
        appInTime = System.currentTimeMillis();
        SharedPreferencesUtils.setParam(activity.getApplicationContext(), SP_KEY_APP_IN_CURRENT_TIME, appInTime);
        AHLog.Logd(TAG, "appInTime: " + appInTime);

        // 上次后台停留时间
        Long elapsedLastTime = (Long) SharedPreferencesUtils.getParam(activity.getApplicationContext(), SP_KEY_APP_OUT_ELAPSED_REAL_TIME, 0L);
        AHLog.Logd(TAG, "elapsedLastTime: " + elapsedLastTime);
        // elapsedRealtime counts from boot, so d3 is the time spent in background. For example,
        // 80000 - 50000 gives "30000". With no stored value, or when the stored value is from
        // before the last boot, it equals the time since boot.
        long elapsedTime = SystemClock.elapsedRealtime();
        // appInTime - elapsedTime is the wall-clock time of the current boot. A last open earlier
        // than that means the stored background mark comes from an earlier boot, so it is zeroed.
        if (lastAppInTime < appInTime - elapsedTime) {
            elapsedLastTime = 0L;
        }
        AHLog.Logd(TAG, "elapsedTime: " + elapsedTime);
        // Detail values: d1 is this open time, d2 the previous open time, d3 the background
        // duration in ms, d4 the launch count and d5 the first-launch flag. d6 is "" and so is
        // left out of gokey.
        UserTrackHelper.custom("behavior", "appIn", null, null, BehaviorBean.getBehaviorData("alihospital_app.behavior.common.appIn", "tec", "appIn",
                "appIn", String.valueOf(appInTime), String.valueOf(lastAppInTime), String.valueOf(elapsedTime - elapsedLastTime), String.valueOf(launchCount), firstLaunch ? "1" : "0", ""));
    }

    private void appOutEvent(final Activity activity) {
        if (!ConfigManager.shouldCollect()) return;
        long currentTime = System.currentTimeMillis();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // 记录进入后台时的开机时长
        SharedPreferencesUtils.setParam(activity.getApplicationContext(), SP_KEY_APP_OUT_ELAPSED_REAL_TIME, elapsedRealtime);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Activity: " + activity.getClass().getName());
        Fragment currentFragment = Utils.getCurrentFragment(activity);
        if (currentFragment != null) {
            AHLog.Logd(TAG, "current fragment: " + currentFragment.getClass().getName());
            stringBuilder.append(", Fragment: " + currentFragment.getClass().getName());
        }
        // The URL is looked up in order: the "RouteUrl" extra, then the "url" extra, then the
        // current fragment's "url" argument. With a null intent no RouteUrl part is added.
        Intent intent = activity.getIntent();
        AHLog.Loge(TAG, "intent: " + intent);
        if (intent != null) {
            String url = intent.getStringExtra("RouteUrl");
            AHLog.Logd(TAG, "intent: RouteUrl: " + url);
            if (TextUtils.isEmpty(url)) {
                url = intent.getStringExtra("url");
                AHLog.Logd(TAG, "intent: url: " + url);
            }
            if (TextUtils.isEmpty(url)) {
                if (currentFragment != null && currentFragment.getArguments() != null) {
                    AHLog.Loge(TAG, "fragment.getArguments(): " + currentFragment.getArguments());
                    url = currentFragment.getArguments().getString("url");
                    AHLog.Logd(TAG, "fragment.getArguments() url: " + url);
                    if (!TextUtils.isEmpty(url)) {
                        // The Flutter page name replaces the URL only when the fragment has its
                        // own non-empty "url" argument.
                        if (!TextUtils.isEmpty(currentFlutterPage)) {
                            url = currentFlutterPage;
                            AHLog.Logd(TAG, "currentFlutterPage: " + url);
                        }
                    }
                }
            }
            stringBuilder.append(", RouteUrl: " + url);
        }
        // Unlike appIn, d3 here is the wall-clock leave time and d6 is the activity, fragment and
        // route description built above.
        UserTrackHelper.custom("behavior", "appOut", null, null, BehaviorBean.getBehaviorData("alihospital_app.behavior.common.appOut", "tec", "appOut",
                "appOut", String.valueOf(appInTime), String.valueOf(lastAppInTime), String.valueOf(currentTime), String.valueOf(launchCount), firstQuit ? "1" : "0", stringBuilder.toString()));
    }

    /**
     * Returns 0 and resets the stored count and date whenever the date from Utils.getCurrentDate
     * differs from the stored one.
     */
    private int getLastLaunchCount(Context context) {
        String curDate = Utils.getCurrentDate();
        AHLog.Logd(TAG, "curDate: " + curDate);
        if (!curDate.equals(SharedPreferencesUtils.getParam(context, SP_KEY_CURRENT_DATE, ""))) {
            SharedPreferencesUtils.setParam(context, SP_KEY_APP_LAUNCH_COUNT, 0);
            SharedPreferencesUtils.setParam(context, SP_KEY_CURRENT_DATE, curDate);
            return 0;
        }
        return (int) SharedPreferencesUtils.getParam(context, SP_KEY_APP_LAUNCH_COUNT, 0);
    }
}
