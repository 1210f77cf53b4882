package com.briretec.client.monitor;

import java.util.HashMap;
import java.util.Map;

public class MonitorLogCache {
    private static Map<String, AHMLog> logObjCache = new HashMap<>();

    public static AHMLog getLogObj(String domain) {
        // A miss returns a new AHMLog that is not stored, so the result is never null.
        AHMLog ansLog = logObjCache.get(domain);
        if (ansLog == null) {
            ansLog = new AHMLog();
        }
        return ansLog;
    }
}
