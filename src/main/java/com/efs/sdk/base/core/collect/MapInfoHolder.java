/*
 * Holds one shared MapInfoCollector, created when the class loads.
 */
package com.efs.sdk.base.core.collect;

public abstract class MapInfoHolder {
    public static final MapInfoCollector INSTANCE = new MapInfoCollector();
}
