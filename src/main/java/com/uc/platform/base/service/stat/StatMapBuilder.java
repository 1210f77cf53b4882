/*
 * Gathers event arguments through chained put calls; a repeated key keeps its last value.
 */
package com.uc.platform.base.service.stat;

import java.util.HashMap;
import java.util.Map;

/** Collects the arguments of one statistics event. */
public class StatMapBuilder {
    private final Map<String, String> mMap = new HashMap<>();

    public static StatMapBuilder newInstance() {
        return new StatMapBuilder();
    }

    public StatMapBuilder put(String key, String value) {
        mMap.put(key, value);
        return this;
    }

    public Map<String, String> build() {
        // Returns a copy, so later puts do not change a map that was already built.
        return new HashMap<>(mMap);
    }
}
