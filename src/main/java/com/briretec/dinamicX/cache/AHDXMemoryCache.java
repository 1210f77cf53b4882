/*
 * Process-wide in-memory store of values grouped first by card id and then by key, used only
 * through static methods. update creates a card's inner map on first use. Removing a single key
 * drops the card entry once its map is empty. The one-argument get and remove read or drop a whole
 * card. A null or empty id or key makes every method return null or do nothing.
 */
package com.briretec.dinamicX.cache;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AHDXMemoryCache {

    static Map<String, Map<String, Object>> cache = new ConcurrentHashMap<>();

    public static Object get(String cardId, String key) {
        if (TextUtils.isEmpty(cardId) || TextUtils.isEmpty(key)) {
            return null;
        }
        Map<String, Object> objectMap = cache.get(cardId);
        if (objectMap != null) {
            return objectMap.get(key);
        }
        return null;
    }

    public static void remove(String cardId, String key) {
        if (TextUtils.isEmpty(cardId) || TextUtils.isEmpty(key)) {
            return;
        }
        Map<String, Object> objectMap = cache.get(cardId);
        if (objectMap == null) {
            return;
        } else {
            objectMap.remove(key);
            // Removing the last key, e.g. "a" from a card holding only {"a"}, removes the card
            // itself, so a later get(cardId) returns null instead of an empty map.
            if (objectMap.size() <= 0) {
                cache.remove(cardId);
            }
        }
    }

    public static void update(String cardId, String key, Object value) {
        if (TextUtils.isEmpty(cardId) || TextUtils.isEmpty(key)) {
            return;
        }
        Map<String, Object> objectMap = cache.get(cardId);
        if (objectMap == null) {
            objectMap = new HashMap<>();
            cache.put(cardId, objectMap);
        }
        objectMap.put(key, value);
    }

    /**
     * Returns the live inner map rather than a copy, so changes made by the caller alter the
     * cache.
     */
    public static Map<String, Object> get(String cardId) {
        if (TextUtils.isEmpty(cardId)) {
            return null;
        }
        return cache.get(cardId);
    }

    public static void remove(String cardId) {
        if (TextUtils.isEmpty(cardId)) {
            return;
        }
        cache.remove(cardId);
    }
}
