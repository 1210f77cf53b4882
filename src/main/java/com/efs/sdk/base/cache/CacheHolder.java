/*
 * Holds one shared CacheManager built with kind 0, so its store is a list.
 */
package com.efs.sdk.base.cache;

public abstract class CacheHolder {
    public static final CacheManager INSTANCE = new CacheManager(0, 0);
}
