/*
 * Reports delay events to AppMonitor under one module and point, with class, component and message
 * dimensions. Events committed before doRegister runs are held in a static list. doRegister
 * registers the dimension set, sets the volatile flag, then flushes that list. The list's lock
 * orders buffering against the flush, so each early event is committed once.
 */
package com.taobao.fakeanr.monitor;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

import java.util.ArrayList;
import java.util.List;

public class FakeAnrMonitor {
    private static volatile boolean registered;
    private static final String MODULE = "delay_anr";
    private static final String MODULE_POINT = "statics";
    private static final List<DimensionValueSet> DIMENSION_VALUE_SETS = new ArrayList<>();

    /**
     * Commits at once when registration is done; otherwise the event waits in the list until
     * doRegister flushes it.
     */
    public static void commit(String className, String componentName, String message) {
        DimensionValueSet dimensionValueSet = DimensionValueSet.create().setValue("ClassName", className).setValue("ComponentName", componentName).setValue("Message", message);
        // registered is read again under the lock, so an entry is never buffered after the flush.
        if (registered) {
            AppMonitor.Stat.commit(MODULE, MODULE_POINT, dimensionValueSet, MeasureValueSet.create());
        } else {
            synchronized (DIMENSION_VALUE_SETS) {
                if (registered) {
                    AppMonitor.Stat.commit(MODULE, MODULE_POINT, dimensionValueSet, MeasureValueSet.create());
                } else {
                    DIMENSION_VALUE_SETS.add(dimensionValueSet);
                }
            }
        }
    }

    public static void doRegister() {
        DimensionSet dimensionSet = DimensionSet.create().addDimension("ClassName").addDimension("ComponentName").addDimension("Message");
        AppMonitor.register(MODULE, MODULE_POINT, MeasureSet.create(), dimensionSet);
        // The flag is set before the flush, so a commit that races with it goes straight out
        // instead of into a list that is about to be cleared.
        registered = true;
        doReportCacheMonitor();
    }

    private static void doReportCacheMonitor() {
        synchronized (DIMENSION_VALUE_SETS) {
            if (DIMENSION_VALUE_SETS.size() == 0) {
                return;
            }
            // One empty measure set, created on the first entry, is shared by every buffered
            // commit.
            MeasureValueSet measures = null;
            for (DimensionValueSet dimensions : DIMENSION_VALUE_SETS) {
                if (measures == null) {
                    measures = MeasureValueSet.create();
                }
                AppMonitor.Stat.commit(MODULE, MODULE_POINT, dimensions, measures);
            }
            // Cleared inside the lock, so a second doRegister call finds the list empty and
            // commits nothing twice.
            DIMENSION_VALUE_SETS.clear();
        }
    }
}
