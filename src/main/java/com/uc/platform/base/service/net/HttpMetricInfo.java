/*
 * Collects per-request timing figures as string pairs under short keys such as queue, total and
 * connect time. A second add with the same key replaces the earlier value. metrics() returns the
 * live map, so changes made through it change this object.
 */
package com.uc.platform.base.service.net;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求各项耗时统计信息
 */

@SuppressWarnings({"unused", "ResultOfMethodCallIgnored"})
public class HttpMetricInfo {
    /** 在连接池中等待时间 */
    public static final String KEY_QUEUE_TIME = "qt";
    /** 全过程耗时 */
    public static final String KEY_TOTAL_TIME = "tt";
    /** 建立连接耗时 */
    public static final String KEY_CONNECT_TIME = "ct";

    private HashMap<String, String> mMetrics = new HashMap<>();

    public void add(String key, String metric) {
        mMetrics.put(key, metric);
    }

    public HashMap<String, String> metrics() {
        return mMetrics;
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Writes one "key:value" line per entry, each ending in CRLF; order follows HashMap
        // iteration, not insertion, and an empty map gives "".
        for (Map.Entry<String, String> entry : mMetrics.entrySet()) {
            sb.append(entry.getKey()).append(":").append(entry.getValue());
            sb.append("\r\n");
        }
        return sb.toString();
    }
}
