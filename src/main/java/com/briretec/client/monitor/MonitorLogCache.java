package com.briretec.client.monitor;

import java.util.HashMap;
import java.util.Map;

public class MonitorLogCache {
    private static Map<String, AHMLog> logObjCache = new HashMap<>();

    public static AHMLog getLogObj(String domain) {
        // A miss creates and stores a new AHMLog, so the result is never null.
        AHMLog ansLog = logObjCache.get(domain);
        if (ansLog == null) {
            ansLog = new AHMLog();
            logObjCache.put(domain, ansLog);
        }
        return ansLog;
    }
}
