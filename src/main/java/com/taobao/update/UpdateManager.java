/*
 * Starts the update SDK in the app's main process and forwards app lifecycle events to it. init
 * records the application, queues the building of an UpdateBuilder and UpdateSDK on UpdateRuntime,
 * and can register a memory-trim callback. When the UI is hidden and the app is not the foreground
 * process, that callback reports background and arms an activity callback whose first resume
 * reports foreground. The forwarding methods do nothing until the queued setup has assigned
 * updateSDK.
 */
package com.taobao.update;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.taobao.update.framework.UpdateRuntime;
import com.taobao.update.utils.UpdateUtils;

import java.util.List;

/**
 * UpdateManager
 */
public class UpdateManager {

    /**
     * ###################
     * Property
     * ###################
     */

    private static volatile UpdateManager instance;
    private Application application;

    private volatile UpdateSDK updateSDK;
    private ActivityManager activityManager;

    /**
     * Looks up the ActivityManager once and caches it; if the lookup throws, null is returned and
     * callers must check for it.
     */
    private ActivityManager getAm(Application app) {
        try {
            if (null == activityManager) {
                activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
            }
        } catch (Throwable t) {
            // ignore
        }
        return activityManager;
    }

    /**
     * ###################
     * Public
     * ###################
     */

    public static UpdateManager getInstance() {
        //double check
        if (instance == null) {
            // Double-checked locking: the volatile field lets the unlocked first check see a fully
            // built instance, and the lock stops two threads from both creating one.
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager();
                }
            }
        }
        return instance;
    }

    public void init(final Config config, boolean enableMonitor) {

        if (config != null && config.application != null) {
            this.application = config.application;
            //only initialize in the main process
            UpdateRuntime.processName = UpdateUtils.getProcessName(application);

            // In any other process init stops here, so neither the runtime, the SDK nor the trim
            // callback is set up there.
            if (!UpdateRuntime.processName.equals(config.application.getPackageName())) {
                return;
            }
            // The runtime is set up on the calling thread before the SDK construction is handed to
            // UpdateRuntime.execute.
            UpdateRuntime.init(application, config);

            //异步执行启动
            UpdateRuntime.execute(new Runnable() {
                @Override
                public void run() {
                    //create monitor
                    UpdateBuilder builder = new UpdateBuilder(config)
                            .enableApkUpdate()
                            .enableMonitor(null);
                    // enable check update on startup
                    if (config.autoStart) {
                        builder.enableCheckUpdateOnStartup();
                    }
                    // updateSDK is volatile so lifecycle calls on other threads see the SDK once
                    // this task assigns it.
                    updateSDK = new UpdateSDK(builder);
                    updateSDK.init(builder);
                }
            });
            //ComponentCallbacks2 for background detection
            if (enableMonitor) {
                // Registered right away, so trim events can arrive before the queued task has
                // built the SDK; onBackground then has no effect.
                config.application.registerComponentCallbacks(mComponentCallbacks2);
            }
        }
    }

    public void onBackground() {
        if (updateSDK != null) {
            updateSDK.onBackground();
        }
    }

    public void onExit() {
        if (updateSDK != null) {
            updateSDK.onExit();
        }
    }

    public void onForeground() {
        if (updateSDK != null) {
            updateSDK.onForeground();
        }
    }

    /**
     * ###################
     * Private
     * ###################
     */
    private Application.ActivityLifecycleCallbacks mActivityLifeCycleClassbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Removes itself first, so only the first resume after a background report calls
            // onForeground.
            application.unregisterActivityLifecycleCallbacks(this);
            onForeground();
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

    };
    private android.content.ComponentCallbacks2 mComponentCallbacks2 = new android.content.ComponentCallbacks2() {
        @Override
        @TargetApi(14)
        public void onTrimMemory(int level) {
            //检测是否进入后台
            if (level == TRIM_MEMORY_UI_HIDDEN) {
                if (getAm(application) == null) {
                    return;
                }
                List<ActivityManager.RunningAppProcessInfo> procInfos = getAm(application)
                        .getRunningAppProcesses();

                // Only the first entry of the running-process list is checked: if it has this
                // app's uid and foreground importance, the hidden UI is not treated as background
                // and nothing is reported.
                if (procInfos != null && procInfos.size() > 0) {
                    ActivityManager.RunningAppProcessInfo info = procInfos.get(0);
                    if (info.uid == application.getApplicationInfo().uid
                            && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return;
                    }
                }

                // Arming the resume callback before reporting background makes the next resumed
                // activity trigger onForeground.
                application.registerActivityLifecycleCallbacks(mActivityLifeCycleClassbacks);
                UpdateManager.this.onBackground();
            }
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
        }

        @Override
        public void onLowMemory() {
        }
    };
}
