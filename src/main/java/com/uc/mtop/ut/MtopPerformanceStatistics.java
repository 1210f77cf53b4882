/*
 * Forwards the mtop SDK's performance stats to the user-track helper. Only commits for the
 * "mtopStats" monitor point are kept; they are flattened into one string map and sent from the
 * main thread. Registration calls are ignored.
 */
package com.uc.mtop.ut;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.taobao.diandian.util.AHLog;
import com.uc.base.usertrack.UTStatHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import mtopsdk.mtop.stat.IUploadStats;

public class MtopPerformanceStatistics implements IUploadStats {

    @Override
    public void onCommit(String module, String monitorPoint, Map<String, String> dimensions, Map<String, Double> measures) {
        if (TextUtils.equals(monitorPoint, "mtopStats")) {
            // The work is posted to the main looper, so onCommit returns at once and the maps are
            // read later, when the runnable runs.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Map<String, String> args = new HashMap<>();
                        if (dimensions != null) {
                            args.putAll(dimensions);
                        }
                        if (measures != null) {
                            for (Map.Entry<String, Double> entry : measures.entrySet()) {
                                // Measures are put after dimensions, so a measure overwrites a
                                // dimension that has the same key.
                                args.put(entry.getKey(), entry.getValue().toString());
                            }
                        }
                        UTStatHelper.getInstance().customAdver("", 19999, "mtop_performance", "", "", args);
                    } catch (Throwable throwable) {
                        // Any failure, including one from the stat helper, is only logged, so a
                        // bad event cannot crash the main thread.
                        AHLog.Logi("MtopPerformanceStatistics", throwable.toString());
                    }
                }
            });
        }
    }

    @Override
    public void onRegister(String arg0, String arg1, Set<String> arg2, Set<String> arg3, boolean arg4) {

    }
}
