/*
 * Filters a nested map of split data against a collection of wanted keys.
 */
package com.alibaba.android.split.core.splitinstall;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class MetaDataSplitsInfo {

    private final Map splitsMap;


    public MetaDataSplitsInfo(Map map) {
        this.splitsMap = map;
    }

    /**
     * Builds a new map with one entry per outer key, holding the set of inner values whose inner
     * key is in collection. For example, {a={x="1", y="2"}} with collection [x] gives {a=["1"]}.
     * An outer key with no matching inner keys maps to an empty unmodifiable set, and splitsMap
     * itself is left unchanged.
     */
    public final Map provide(Collection collection) {
        Map hashMap = new HashMap();
        for (Object key : this.splitsMap.keySet()) {
            Set values;
            if (this.splitsMap.containsKey(key)) {
                Set hashSet = new HashSet();
                for (Map.Entry entry : (Set<Map.Entry>) ((Map) this.splitsMap.get(key)).entrySet()) {
                    if (collection.contains(entry.getKey())) {
                        hashSet.add((String) entry.getValue());
                    }
                }
                values = Collections.unmodifiableSet(hashSet);
            } else {
                values = Collections.emptySet();
            }
            hashMap.put((String) key, values);
        }
        return hashMap;
    }
}
