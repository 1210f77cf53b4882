/*
 * Static facade over AppMonitor and TraceLog. Callers build AHMCount, AHMAlarm or AHMStat records,
 * and each record-based commit checks the record's valid() before forwarding its fields to
 * AppMonitor; log sends AHMLog entries to TraceLog. The static isDebug flag, set by init, turns
 * most AppMonitor calls into no-ops; until init runs it is false and calls go through.
 */
package com.briretec.client.monitor;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;
import com.briretec.client.tracelog.TraceLog;

import java.util.List;

public class AHMonitor {
    /**
     * Checked by begin, end, the record-based commits and every register variant; the String-based
     * commitFail and commitSuccess and both log methods ignore it.
     */
    private static boolean isDebug = false;

    public static void begin(String module, String monitorPoint, String uniqueId) {
        if (isDebug) return;
        AppMonitor.Stat.begin(module, monitorPoint, uniqueId);

    }
    public static void commitCount(AHMCount ahmCount) {
        if (isDebug) return;
        if (ahmCount != null && ahmCount.valid()) {
            // Extensions travel as one JSON string, or null when none were added.
            AppMonitor.Counter.commit(ahmCount.module
                    , ahmCount.monitorPoint, ahmCount.getExtensions(), ahmCount.value);
        }
    }
    public static void commitFail(AHMAlarm ahmAlarm) {
        if (isDebug) return;
        if (ahmAlarm != null && ahmAlarm.valid()) {
            AppMonitor.Alarm.commitFail(ahmAlarm.module, ahmAlarm.monitorPoint, ahmAlarm.getExtensions()
                    , ahmAlarm.errorCode, ahmAlarm.errorMsg);
        }
    }
    public static void commitSuccess(AHMAlarm ahmAlarm) {
        if (isDebug) return;
        if (ahmAlarm != null && ahmAlarm.valid()) {
            AppMonitor.Alarm.commitSuccess(ahmAlarm.module, ahmAlarm.monitorPoint, ahmAlarm.getExtensions());
        }
    }
    public static void commitStat(AHMStat ahmStat) {
        if (isDebug) return;
        if (ahmStat != null && ahmStat.valid()) {
            // valid() above guarantees both maps are non-null and non-empty before conversion.
            DimensionValueSet dimensionValueSet = DimensionValueSet.fromStringMap(ahmStat.dimensionValues);
            MeasureValueSet measureValueSet = MeasureValueSet.fromStringMap(ahmStat.measureValues);
            AppMonitor.Stat.commit(ahmStat.module, ahmStat.monitorPoint, dimensionValueSet, measureValueSet);
        }

    }
    public static void end(String module, String monitorPoint, String uniqueId) {
        if (isDebug) return;
        AppMonitor.Stat.end(module, monitorPoint, uniqueId);
    }

    /**
     * Sets the flag before initialising TraceLog, so with debug on, trace logging still works and
     * only the AppMonitor calls are suppressed.
     */
    public static void init(Application application, boolean debug) {
        isDebug = debug;
        TraceLog.getInstance().init(application);
    }

    public static void log(String domain, String bizDomain, String action, String result) {
        log(new AHMLog(domain, bizDomain, action, result));
    }

    public static void register(String module, String monitorPoint, MeasureSet measureSet) {
        if (isDebug) return;
        if (!TextUtils.isEmpty(module) && !TextUtils.isEmpty(monitorPoint) && measureSet != null) {
            AppMonitor.register(module, monitorPoint, measureSet);
        }
    }

    /**
     * Forwards regardless of isDebug, and calls neither valid() nor formatContent here.
     */
    public static void log(AHMLog ahmLog) {
        TraceLog.getInstance().addLog(ahmLog);
    }

    /**
     * Skips an empty module or point but, unlike the AHMAlarm overload, sends no extensions.
     */
    public static void commitFail(String module, String monitorPoint, String errorCode, String errorMsg) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(monitorPoint)) {
            return;
        }
        AppMonitor.Alarm.commitFail(module, monitorPoint, errorCode, errorMsg);
    }

    public static void commitSuccess(String module, String monitorPoint) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(monitorPoint)) {
            return;
        }
        AppMonitor.Alarm.commitSuccess(module, monitorPoint);
    }

    public static void register(String module, String monitorPoint, MeasureSet measureSet, DimensionSet dimensionSet) {
        if (!isDebug && !TextUtils.isEmpty(module) && !TextUtils.isEmpty(monitorPoint)
                && measureSet != null && dimensionSet != null) {
            AppMonitor.register(module, monitorPoint, measureSet, dimensionSet);
        }
    }

    /**
     * Builds the sets from name lists. Example: measures [cost] with dimensions null or empty goes
     * to the three-argument register; measures [cost] with dimensions [page] goes to the
     * four-argument one; a null or empty measure list registers nothing. Any Throwable from
     * building or registering is printed and swallowed, so callers get no failure signal.
     */
    public static void register(String module, String monitorPoint, List<String> measureList, List<String> dimensionList) {
        try {
            if (!isDebug && measureList != null && measureList.size() > 0) {
                MeasureSet measureSet = MeasureSet.create();
                for (int i = 0; i < measureList.size(); i++) {
                    measureSet.addMeasure(measureList.get(i));
                }
                if (dimensionList != null && dimensionList.size() != 0) {
                    DimensionSet dimensionSet = DimensionSet.create();
                    for (int i = 0; i < dimensionList.size(); i++) {
                        dimensionSet.addDimension(dimensionList.get(i));
                    }
                    register(module, monitorPoint, measureSet, dimensionSet);
                } else {
                    register(module, monitorPoint, measureSet);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
