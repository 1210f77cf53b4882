// Stand-in for AppMonitor's MeasureValueSet (outside monitoring service): name to value.
package com.alibaba.mtl.appmonitor.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values stay strings here, where AppMonitor's MeasureValueSet holds numeric measures.
 */
public class MeasureValueSet {
    private final Map<String, String> values = new LinkedHashMap<>();

    public static MeasureValueSet create() {
        return new MeasureValueSet();
    }

    public static MeasureValueSet fromStringMap(Map<String, String> map) {
        MeasureValueSet set = new MeasureValueSet();
        if (map != null) set.values.putAll(map);
        return set;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
