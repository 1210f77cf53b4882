/*
 * Starts the online monitor: on non-release builds it first checks for app-specific external
 * storage and may install method hooks, then initialises OnLineMonitorApp, registers a
 * TaobaoOnlineStatistics listener and starts OnLineMonitor. Calls after a successful init return
 * early.
 */
package com.taobao.apm.monitor;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.taobao.onlinemonitor.OnLineMonitor;
import com.taobao.onlinemonitor.OnLineMonitorApp;

import java.io.File;
import java.lang.reflect.Method;

public final class TaobaoApm {

    private static boolean isInit = false;

    public static Method   mAnetworkStart;

    public static Method   mAnetworkEnd;

    public static boolean  sIsInTaobao = true;

    public static boolean  sSdCardEnable = false;

    static Context mContext = null;

    public static void setBootPath(String[] bootPathArray, long sumSampleRate) {
        OnLineMonitorApp.setBootInfo(bootPathArray,sumSampleRate);
    }

    public synchronized static void init(Application app, Context context) throws Throwable {
        if (isInit) {
            return;
        }
        // Returns without setting isInit, so a later call with a non-null app on API 14 or above
        // can still initialise.
        if (app == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return;
        }
        mContext = context;
        if (!OnLineMonitorApp.sPublishRelease) {
            try {
                File sdFile = context.getExternalFilesDir("");
                if (null != sdFile) {
                    String filePath = sdFile.getAbsolutePath();
                    if (null != filePath) {
                        // Set only when getExternalFilesDir yields a directory; any exception is
                        // swallowed and the flag keeps its prior value.
                        sSdCardEnable = true;
                    }
                }
            } catch (Throwable e) {
            }

            try {
                if(HookMethod.sNeedHook){
                    DoHookMethod.doHookMethod();
                }
            } catch (Throwable e) {
            }
        }

        OnLineMonitorApp.init(app,context);

        OnLineMonitor.registerOnlineStatistics(new TaobaoOnlineStatistics());
        OnLineMonitor.start();

        // Set last, so an exception from the monitor calls leaves it false and a retry reruns the
        // whole sequence.
        isInit = true;
    }

}
