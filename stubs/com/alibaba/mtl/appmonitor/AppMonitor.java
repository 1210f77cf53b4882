// Stand-in for the AppMonitor SDK (outside monitoring service): keeps the points it is given in memory, sends nothing.
package com.alibaba.mtl.appmonitor;

import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppMonitor {
    /** Every committed point, as "kind module/point ...", in order. */
    public static final List<String> COMMITTED = Collections.synchronizedList(new ArrayList<>());

    /**
     * Registrations are recorded in COMMITTED like commits, and the measure and dimension sets are
     * dropped rather than kept as the point's schema.
     */
    public static void register(String module, String monitorPoint, MeasureSet measures) {
        COMMITTED.add("register " + module + "/" + monitorPoint);
    }

    public static void register(String module, String monitorPoint, MeasureSet measures, DimensionSet dimensions) {
        COMMITTED.add("register " + module + "/" + monitorPoint);
    }

    public static class Alarm {
        public static void commitSuccess(String module, String monitorPoint) {
            COMMITTED.add("alarm-ok " + module + "/" + monitorPoint);
        }

        public static void commitSuccess(String module, String monitorPoint, String arg) {
            COMMITTED.add("alarm-ok " + module + "/" + monitorPoint + " " + arg);
        }

        public static void commitFail(String module, String monitorPoint, String errorCode, String errorMsg) {
            COMMITTED.add("alarm-fail " + module + "/" + monitorPoint + " " + errorCode + " " + errorMsg);
        }

        public static void commitFail(String module, String monitorPoint, String arg, String errorCode, String errorMsg) {
            COMMITTED.add("alarm-fail " + module + "/" + monitorPoint + " " + arg + " " + errorCode + " " + errorMsg);
        }
    }

    public static class Counter {
        public static void commit(String module, String monitorPoint, double value) {
            COMMITTED.add("count " + module + "/" + monitorPoint + " " + value);
        }

        public static void commit(String module, String monitorPoint, String arg, double value) {
            COMMITTED.add("count " + module + "/" + monitorPoint + " " + arg + " " + value);
        }
    }

    public static class Stat {
        /**
         * Only a marker is recorded, and no time is measured between begin and end, whereas
         * AppMonitor commits the elapsed time.
         */
        public static void begin(String module, String monitorPoint, String measureName) {
            COMMITTED.add("begin " + module + "/" + monitorPoint + " " + measureName);
        }

        public static void end(String module, String monitorPoint, String measureName) {
            COMMITTED.add("end " + module + "/" + monitorPoint + " " + measureName);
        }

        public static void commit(String module, String monitorPoint, DimensionValueSet dimensions, MeasureValueSet measures) {
            COMMITTED.add("stat " + module + "/" + monitorPoint + " " + dimensions + " " + measures);
        }

        public static void commit(String module, String monitorPoint, double value) {
            COMMITTED.add("stat " + module + "/" + monitorPoint + " " + value);
        }
    }
}
