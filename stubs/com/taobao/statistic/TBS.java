// Stand-in for the TBS statistics facade (outside tracking SDK): hands each custom event on to UT's default tracker.
package com.taobao.statistic;

import com.ut.mini.UTAnalytics;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import java.util.HashMap;
import java.util.Map;

public class TBS {
    public static class Ext {
        /** One custom event; each "k=v" of kvs becomes a property. */
        public static void commitEvent(String page, int eventId, Object arg1, Object arg2, Object arg3, String... kvs) {
            Map<String, String> args = new HashMap<>();
            if (kvs != null) {
                for (String kv : kvs) {
                    int eq = kv == null ? -1 : kv.indexOf('=');
                    if (eq > 0) {
                        args.put(kv.substring(0, eq), kv.substring(eq + 1));
                    }
                }
            }
            UTAnalytics.getInstance().getDefaultTracker().send(new UTOriginalCustomHitBuilder(page, eventId,
                    arg1 == null ? null : String.valueOf(arg1), arg2 == null ? null : String.valueOf(arg2),
                    arg3 == null ? null : String.valueOf(arg3), args).build());
        }
    }

    public static class Page {
        /** A control click, sent to UT as event 2101 with the control's type and name. */
        public static void ctrlClicked(CT type, String name) {
            UTAnalytics.getInstance().getDefaultTracker().send(new UTOriginalCustomHitBuilder(null, 2101,
                    type + "-" + name, null, null, new HashMap<>()).build());
        }
    }
}
