/*
 * Reads and writes thread-pool monitoring settings kept in the SharedPreferences file named by
 * Global.getSkiSPName(). Each getter opens the preferences on every call and falls back to false
 * or a Global default when Global.getContext() is null or the key is absent. The save methods
 * parse string values and put them into an editor supplied by the caller. They never commit or
 * apply it, so the caller must do that before the getters see the new values.
 */
package com.taobao.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.taobao.android.task.Global;

public class ThreadPoolSwitch {


    public static boolean getIsMonitorSwitchOn() {
        // && short-circuits, so a null context gives false without touching preferences, and the
        // key's default is false.
        return Global.getContext() != null && Global.getContext().getSharedPreferences(Global.getSkiSPName(), Context
            .MODE_PRIVATE)
            .getBoolean(Global.getKeySkiMonitorSwitch(), false);
    }

    public static boolean getIsTaskInfoUploadSwitchOn() {
        return Global.getContext() != null && Global.getContext().getSharedPreferences(Global.getSkiSPName(), Context
            .MODE_PRIVATE)
            .getBoolean(Global.getKeySkiTaskInfoUpload(), false);
    }

    public static int getSamplingDuration() {
        // The default is fetched once and used both when the context is null and when the key is
        // missing.
        int samplingDurationDefault = Global.getSamplingDurationDefault();
        return Global.getContext() != null ? Global.getContext().getSharedPreferences(Global.getSkiSPName(),
            Context
                .MODE_PRIVATE)
            .getInt(Global.getKeySkiSamplingDuration(), samplingDurationDefault)
            : samplingDurationDefault;
    }

    public static boolean getSkiSamplingUploadSwitch() {
        return Global.getContext() != null && Global.getContext().getSharedPreferences(Global.getSkiSPName(), Context
            .MODE_PRIVATE)
            .getBoolean(Global.getKeySkiSamplingUploadSwitch(), false);
    }

    public static int getTimeoutThresholdFromSP() {
        // Global.getContext() is called again inside the branch rather than being cached from this
        // check.
        if (Global.getContext() != null) {
            return Global.getContext().getSharedPreferences(Global.getSkiSPName(), Context.MODE_PRIVATE)
                .getInt(Global.getKeySkiSpThreshold(), Global.getTimeoutThresholdDefault());
        }
        return Global.getTimeoutThresholdDefault();
    }

    public static void saveMonitorSwitchIntoSP(SharedPreferences.Editor editor, String monitorSwitch) {
        // Boolean.parseBoolean is true only for "true" in any letter case, so null, "1" or "yes"
        // store false.
        boolean isTrue = Boolean.parseBoolean(monitorSwitch);
        editor.putBoolean(Global.getKeySkiMonitorSwitch(), isTrue);
    }


    public static void saveSamplingDurationIntoSP(SharedPreferences.Editor editor, String samplingDuration) {
        // Integer.parseInt throws NumberFormatException on null, empty or non-numeric text such as
        // "5s", and that exception reaches the caller with nothing put.
        int duration = Integer.parseInt(samplingDuration);
        // A value of zero or less is dropped, e.g. "0" or "-3", so the stored or default duration
        // stays in effect.
        if (duration <= 0) {
            return;
        }
        editor.putInt(Global.getKeySkiSamplingDuration(), duration);
    }

    public static void saveSkiSamplingUploadSwitchIntoSP(SharedPreferences.Editor editor, String samplingUploadSwitch) {
        boolean isTrue = Boolean.parseBoolean(samplingUploadSwitch);
        editor.putBoolean(Global.getKeySkiSamplingUploadSwitch(), isTrue);
    }

    public static void saveTaskInfoUploadSwitchIntoSP(SharedPreferences.Editor editor, String taskInfoUploadSwitch) {
        boolean isTrue = Boolean.parseBoolean(taskInfoUploadSwitch);
        editor.putBoolean(Global.getKeySkiTaskInfoUpload(), isTrue);
    }

    public static void saveTimeoutDurationIntoSP(SharedPreferences.Editor editor, String timeoutDuration) {
        int timeout = Integer.parseInt(timeoutDuration);
        // Same rule as for duration: "-1" leaves the previous threshold untouched.
        if (timeout <= 0) {
            return;
        }
        editor.putInt(Global.getKeySkiSpThreshold(), timeout);
    }
}
