/*
 * Sends patch upgrade telemetry to AHMonitor in three forms: success or failure alarms, free-text
 * logs and multi-dimension stat points. The static initializer registers the stat point with five
 * dimensions and one measure when the class loads, so registration comes before any call to stat.
 * The dimension and measure names there must match the keys that stat fills.
 */
package com.uc.tinker.upgrade.monitor;

import com.briretec.client.monitor.AHMAlarm;
import com.briretec.client.monitor.AHMLog;
import com.briretec.client.monitor.AHMStat;
import com.briretec.client.monitor.AHMonitor;

import java.util.ArrayList;

public class PatchMonitor {

    /**
     * Module name shared by alarm and stat. stat also uses MODULE_POINT, which must equal the
     * point registered below.
     */
    private static final String MODULE = "update_instantpatch";
    private static final String MODULE_POINT = "instantpatch";
    public static final String STAGE_DOWNLOAD = "download";
    public static final String STAGE_INSTALL = "install";
    public static final String STAGE_REVUPDATE = "revupdate";
    public static final String MONITOR_POINT_PATCH = "patchResult";
    public static final String MONITOR_POINT_LOAD = "loadResult";

    static {
        // These dimension names, and the measure name cost, are the exact keys stat passes in.
        ArrayList<String> dimensions = new ArrayList<>();
        dimensions.add("toVersion");
        dimensions.add("stage");
        dimensions.add("success");
        dimensions.add("error_code");
        dimensions.add("error_msg");
        ArrayList<String> measures = new ArrayList<>();
        measures.add("cost");
        AHMonitor.register(MODULE, MODULE_POINT, measures, dimensions);
    }

    /**
     * 告警
     *
     * @param success        告警类型：true 为成功
     * @param errorCode      错误码
     * @param errorMsg       错误信息
     * @param currentVersion 热更包的目标版本
     * @param cost           耗时
     */
    public static void alarm(String stage, boolean success, String errorCode, String errorMsg, String currentVersion, long cost) {
        // The stage becomes the alarm point, so each stage is tracked on its own. The error code
        // and message are attached only on failure. Cost is sent as text in both cases.
        AHMAlarm alarm = new AHMAlarm(MODULE, stage);
        alarm.addExtension("toVersion", currentVersion);
        alarm.addExtension("cost", String.valueOf(cost));
        if (success) {
            AHMonitor.commitSuccess(alarm);
        } else {
            alarm.setErrorCode(errorCode);
            alarm.setErrorMsg(errorMsg);
            AHMonitor.commitFail(alarm);
        }
    }

    /**
     * 打印日志
     */
    public static void log(String stage, String errorCode, String errorMessage, String info) {
        // Every log entry uses the fixed first argument TINKER, with the stage as the second.
        AHMLog ahmLog = new AHMLog("TINKER", stage, errorCode, errorMessage);
        ahmLog.setInfo(info);
        AHMonitor.log(ahmLog);
    }

    /**
     * 多维触点打点
     */
    public static void stat(String stage, boolean success, long cost,
                            String errorCode, String errorMsg, String toVersion) {
        AHMStat stat = new AHMStat(MODULE, MODULE_POINT);
        // A null toVersion is sent as an empty string. The other string arguments are passed on
        // unchanged.
        stat.addDimensionValue("toVersion", null == toVersion ? "" : toVersion);
        stat.addDimensionValue("stage", stage);
        stat.addDimensionValue("success", success ? "true" : "false");
        stat.addDimensionValue("error_code", errorCode);
        stat.addDimensionValue("error_msg", errorMsg);
        stat.addMeasureValue("cost", String.valueOf(cost));
        AHMonitor.commitStat(stat);
    }

}
