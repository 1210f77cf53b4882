/*
 * Reports location outcomes to AHMonitor as success or failure alarms under the BASE domain, and
 * as structured logs. Every alarm method also writes a summary through monitorLog. monitorLog
 * builds an AHMLog tagged with a fixed domain, business domain and action, then passes the message
 * on to info.
 */
package com.briretec.location.log;

import android.content.Context;

import androidx.annotation.Nullable;

import com.briretec.client.monitor.AHMAlarm;
import com.briretec.client.monitor.AHMLog;
import com.briretec.client.monitor.AHMonitor;
import com.briretec.location.AhLocation;
import com.briretec.location._GdLocation;

public class LocationAHMonitor {

    private static final String TAG = "AHLocation";

    private static final String LOG_DOMAIN = "BASE";
    private static final String LOG_BIZ_DOMAIN = "location";
    private static final String LOG_ACTION = "AhLocation";

    public static void commitFail(@Nullable String amsLogTemp) {
        AHMonitor.commitFail(new AHMAlarm(LOG_DOMAIN, amsLogTemp));
        monitorLog(String.format("commitFail->%s", amsLogTemp));
    }

    /**
     * Attaches the code and message to the alarm; the log line joins the three values, so
     * location, 12, timeout gives location-->12-->timeout.
     */
    public static void commitFail(@Nullable String amsLogTemp, String errCode, String errMsg) {
        AHMAlarm alarm = new AHMAlarm(LOG_DOMAIN, amsLogTemp);
        alarm.setErrorCode(errCode);
        alarm.setErrorMsg(errMsg);
        AHMonitor.commitFail(alarm);
        monitorLog(amsLogTemp
                + "-->"
                + errCode
                + "-->"
                + errMsg);
    }

    public static void commitSuccess(@Nullable String amsLogTemp) {
        AHMonitor.commitSuccess(new AHMAlarm(LOG_DOMAIN, amsLogTemp));
        monitorLog(String.format("commitSuccess->%s", amsLogTemp));
    }

    public static void info(String msg) {
        // Only in debuggable builds with a context available does it resolve the current process
        // name.
        if (AhLocation.debuggable()) {
            Context context = _GdLocation.mContext;
            if (context != null) {
                //有可能是多进程
                ProcessUtil.getCurrentProcessName(context);
            }
        }
    }

    public static void monitorLog(@Nullable String logMsg) {
        AHMLog log = new AHMLog();
        log.domain = LOG_DOMAIN;
        log.bizDomain = LOG_BIZ_DOMAIN;
        log.action = LOG_ACTION;
        log.info = logMsg;
        AHMonitor.log(log);
        info(logMsg);
    }
}
