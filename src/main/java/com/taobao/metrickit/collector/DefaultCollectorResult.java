/*
 * Wraps an event type and its data map, with typed lookups. Each lookup returns the caller's
 * default, or null for strings, when the key is null or empty, missing, or maps to another boxed
 * type. Numeric types are never converted: an Integer 5 read through getEventLongData yields the
 * default.
 */
package com.taobao.metrickit.collector;

import android.text.TextUtils;

import java.util.Map;

/**
 * 默认实现的收集器输出数据
 *
 */

public class DefaultCollectorResult {
    private final int eventType;
    /**
     * Stored by reference without copying, so later changes to the caller's map show through; a
     * null map makes lookups with non-empty keys throw NullPointerException.
     */
    private final Map<String, ?> eventData;

    public DefaultCollectorResult(int eventType, Map<String, ?> eventData) {
        this.eventType = eventType;
        this.eventData = eventData;
    }

    public int getEventType() {
        return eventType;
    }

    /**
     * A null or empty key returns false before the map is consulted.
     */
    public boolean containsKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        return eventData.containsKey(key);
    }

    public int getEventIntData(String key, int defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        Object value = eventData.get(key);
        // Exact type check: if "count" maps to Long 7L, this returns defaultValue, not 7.
        if (value instanceof Integer) {
            return (Integer) value;
        }
        return defaultValue;
    }

    public long getEventLongData(String key, long defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        Object value = eventData.get(key);
        if (value instanceof Long) {
            return (Long) value;
        }
        return defaultValue;
    }

    public float getEventFloatData(String key, float defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        Object value = eventData.get(key);
        if (value instanceof Float) {
            return (Float) value;
        }
        return defaultValue;
    }

    public boolean getEventBoolData(String key, boolean defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        Object value = eventData.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return defaultValue;
    }

    /**
     * Returns null rather than an empty string when the key is blank, missing, or maps to a
     * non-String.
     */
    public String getEventStringData(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Object value = eventData.get(key);
        if (value instanceof String) {
            return (String) value;
        }
        return null;
    }
}
