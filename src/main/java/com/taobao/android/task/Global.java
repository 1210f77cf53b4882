/*
 * Static shared state for the monitor: a cached process name, a single application Context, and
 * one private SharedPreferences file that holds the timeout threshold and the async hook switch.
 * It also holds the key and name constants used by the other classes. The Context must be given to
 * setContext before any preference method has an effect. Until then, reads return built-in
 * defaults and saves do nothing.
 */
package com.taobao.android.task;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.Nullable;

import java.lang.reflect.Method;

public class Global {

    private Global() {
        // 禁止实例化
    }

    /**
     * This always returns false, so the early-return guards that call it never trigger.
     */
    public static boolean isBuildVersionUnsatisfied() {
        return false;
    }

    public static boolean isTBProcess() {
        // A null process name compares unequal here, so an unresolved name gives false.
        return "com.taobao.taobao".equals(getProcessName());
    }

    /**
     * A null value means the name is unresolved. A failed lookup stays null and is attempted again
     * on the next call. There is no lock, so two threads may each resolve the name.
     */
    private static String sProName;
    private static final String TAOBAO_PROCESS_NAME = "com.taobao.taobao";

    @Nullable
    private static String getProcessName() {
        if (sProName != null) {
            return sProName;
        }

        // API 28 and above use the public Application.getProcessName(). Older versions fall back
        // to reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            sProName = getProcessNameByApplication();
        } else {
            sProName = getProcessNameByInvoke();
        }
        return sProName;
    }

    @Nullable
    private static String getProcessNameByApplication() {
        // Because of this inner version check, a direct call on an older release returns null
        // rather than calling the API.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
              return Application.getProcessName();
        }
        return null;
    }

    @Nullable
    private static String getProcessNameByInvoke() {

        if (isBuildVersionUnsatisfied()) {
            return null;
        }

        try {
            @SuppressLint("PrivateApi")
            Class<?> activityThread = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader());
            Method declaredMethod = activityThread.getDeclaredMethod("currentProcessName", new Class[0]);
            declaredMethod.setAccessible(true);

            // currentProcessName is static, so it is invoked with a null receiver. Any Throwable
            // from the lookup falls through to the null return.
            Object result = declaredMethod.invoke(null, new Object[0]);

            if (result instanceof String) {
                return (String) result;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    private static Context sContext;

    /**
     * The body is empty. The Context is stored only through setContext.
     */
    public static void init(Context context) {

    }

    public static void setContext(Context con) {
        if (isBuildVersionUnsatisfied()) return;

        // The first non-null Context wins, and later calls cannot replace it.
        if (con != null && sContext == null) {
            sContext = con;
        }
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * This field is private and nothing here assigns it after initialization, so it stays at
     * TIMEOUT_THRESHOLD_DEFAULT, the fallback when preferences hold no saved threshold.
     */
    private static int timeoutThreshold = getTimeoutThresholdDefault();
    /**
     * Nothing here changes this field, so isAsyncTaskHookSwitch always returns true. The stored
     * switch is read separately by getAsyncTaskHookSwitchFormSP.
     */
    private static boolean asyncTaskHookSwitch = true;

    public static int getTimeoutThresholdDefault() {
        return TIMEOUT_THRESHOLD_DEFAULT;
    }

    public static boolean isAsyncTaskHookSwitch() {
        return asyncTaskHookSwitch;
    }

    public static int getTimeoutThreshold() {
        SharedPreferences sp = getSkiSP();
        // The preferences are read on every call. Without a Context, or with no saved value, the
        // result is the in-memory default of 8000.
        return sp != null ? sp.getInt(SKI_SP_THRESHOLD_KEY, timeoutThreshold) : timeoutThreshold;
    }

    @Nullable
    public static SharedPreferences getSkiSP() {
        if (sContext != null) {
            // This opens the same private file that the save methods and InitSkiOrange write to.
            return sContext.getSharedPreferences(SKI_SP_NAME, Context.MODE_PRIVATE);
        }
        return null;
    }


    public static void saveTimeoutThresholdIntoSP(int value) {
        if (sContext != null) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the next getTimeoutThreshold call already sees the new value.
            sContext.getSharedPreferences(SKI_SP_NAME, Context.MODE_PRIVATE).edit().putInt(SKI_SP_THRESHOLD_KEY, value).apply();
        }
    }

    public static void saveAsyncTaskHookSwitch(int value) {
        if (sContext != null) {
            sContext.getSharedPreferences(SKI_SP_NAME, Context.MODE_PRIVATE).edit().putInt(SKI_SP_ASYNC_TASK_SWITCH_KEY, value).apply();
        }
    }

    public static boolean getAsyncTaskHookSwitchFormSP() {
        if (sContext != null) {
            // A missing key defaults to 1 and counts as on. Any stored value other than 1, for
            // example 0 or 2, counts as off.
            return sContext.getSharedPreferences(SKI_SP_NAME, Context.MODE_PRIVATE).getInt(SKI_SP_ASYNC_TASK_SWITCH_KEY, 1) == 1;
        }
        return true;
    }

    /**
     * This returns the same constant as getKeySkiTimeoutThresholdKey.
     */
    public static String getKeySkiSpThreshold() {
        return KEY_SKI_TIMEOUT_THRESHOLD_KEY;
    }

    public static String getKeySkiTimeoutThresholdKey() {
        return KEY_SKI_TIMEOUT_THRESHOLD_KEY;
    }

    public static int getSamplingDurationDefault() {
        return SAMPLING_DURATION_DEFAULT;
    }

    public static String getKeySkiSamplingDuration() {
        return KEY_SKI_SAMPLING_DURATION;
    }

    public static String getKeyUtEventLabel() {
        return UT_EVENT_LABEL;
    }

    public static String getKeyUtEventPagePrefix() {
        return UT_EVENT_PAGE_PREFIX;
    }

    public static String getKeySkiTaskInfoUpload() {
        return KEY_SKI_TASK_INFO_UPLOAD;
    }

    public static String getKeySkiSamplingUploadSwitch() {
        return KEY_SKI_SAMPLING_UPLOAD_SWITCH;
    }

    public static String getKeySkiMonitorSwitch() {
        return KEY_SKI_MONITOR_SWITCH;
    }

    public static String getModuleName() {
        return MODULE_NAME;
    }

    public static String getSkiSPName() {
        return SKI_SP_NAME;
    }

    /**
     * These labels are passed as the type in timeout reports. AsyncRunnableWrapper uses
     * TYPE_ASYNC.
     */
    static final String TYPE_COORDINATOR = "COORDINATOR_TASK";
    static final String TYPE_ASYNC = "ASYNC_TASK";

    private static final int SAMPLING_DURATION_DEFAULT = 30000;

    /**
     * The value is in milliseconds, because AsyncRunnableWrapper compares it with
     * currentTimeMillis differences.
     */
    private static final int TIMEOUT_THRESHOLD_DEFAULT = 8000;

    private static final String SKI_SP_THRESHOLD_KEY = "key_ski_timeout_threshold";

    // 线程池超时检测开关
    private static final String SKI_SP_ASYNC_TASK_SWITCH_KEY = "async_task_switch";

    private static final String SKI_SP_NAME = "ski_timeout_threshold";
    /**
     * This holds the same text as SKI_SP_THRESHOLD_KEY, so preference writes under either name go
     * to one entry.
     */
    private static final String KEY_SKI_TIMEOUT_THRESHOLD_KEY = "key_ski_timeout_threshold";
    private static final String KEY_SKI_TASK_INFO_UPLOAD = "key_ski_task_info_upload";
    // 采样信息上传
    private static final String KEY_SKI_SAMPLING_UPLOAD_SWITCH = "key_ski_sampling_upload_switch";
    private static final String KEY_SKI_MONITOR_SWITCH = "key_ski_monitor_switch";
    // 采样间隔
    private static final String KEY_SKI_SAMPLING_DURATION = "key_ski_sampling_duration";

    private static final String UT_EVENT_LABEL = "thread_pool_monitor";
    private static final String UT_EVENT_PAGE_PREFIX = "thread_pool_monitor_";

    private static final String MODULE_NAME = "SKI";

    private static ThreadPoolMonitor threadPoolMonitor;


}
