package com.briretec.boottask;

import android.content.Context;

import com.taobao.selvodor.GlobalConfig;

public class Config {
    /**
     * Read once when the class loads; later changes to the global debug flag are not picked up
     * here.
     */
    public static boolean sDebug = GlobalConfig.isDebug();
    /*Boot Executor service core thread number*/
    private static int sCoreThreadNum = Math.min(4, Runtime.getRuntime().availableProcessors());
    /*Task execute time; if a task runs at least this long a warning is raised*/
    private static int sWarningTime = 400;
    /*if true will alarm of a toast*/
    private static boolean sShowToastToAlarm = false;

    /**
     * Flag for running every task on the UI thread.
     */
    private static boolean sTaskAllInUIThread = false;
    /*Do not collect boot run data if true*/
    private static boolean sIgnoreStat = false;
    /**
     * Used by ExecuteMonitor when it shows a warning toast, so set it before enabling toast
     * alarms.
     */
    private static Context sContext = null;

    public static Context getContext() {
        return sContext;
    }

    public static void setsContext(Context sContext) {
        Config.sContext = sContext;
    }

    public static int getCoreThreadNum() {
        return sCoreThreadNum;
    }

    /**
     * Project reads this only when it first creates its executor, so set it before building a
     * project.
     */
    public static void setCoreThreadNum(int coreThreadNum) {
        sCoreThreadNum = coreThreadNum;
    }

    public static int getWarningTime() {
        return sWarningTime;
    }

    /**
     * In milliseconds, compared with a task's end time minus its begin time.
     */
    public static void setWarningTime(int warningTime) {
        sWarningTime = warningTime;
    }

    public static boolean isIgnoreStat() {
        return sIgnoreStat;
    }

    public static void setIgnoreStat(boolean ignoreStat) {
        sIgnoreStat = ignoreStat;
    }

    public static boolean isShowToastToAlarm() {
        return sShowToastToAlarm;
    }

    public static void setShowToastToAlarm(boolean showToastToAlarm) {
        sShowToastToAlarm = showToastToAlarm;
    }

    public static boolean isTaskAllInUIThread() {
        return sTaskAllInUIThread;
    }

    public static void setTaskAllInUIThread(boolean taskAllInUIThread) {
        sTaskAllInUIThread = taskAllInUIThread;
    }

}
