/*
 * LinkedHashMap in access order that drops its least recently used entry once size exceeds
 * cacheSize.
 */
package com.briretec.behavior.x.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class BehaviorLRUCache<K,V> extends LinkedHashMap<K,V> {
    private int cacheSize;

    public BehaviorLRUCache(int cacheSize) {
        super(16, 0.75f, true);
        this.cacheSize = cacheSize;
    }

    @Override
    public boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > cacheSize;
    }
}
