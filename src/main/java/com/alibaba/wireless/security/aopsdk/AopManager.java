/*
 * One instance, created at class load, hands every caller the same bridge, which starts as a plain
 * AopBridge.
 */
package com.alibaba.wireless.security.aopsdk;

/** Holds the bridge the replace wrappers use. */
public class AopManager {
    private static final AopManager INSTANCE = new AopManager();
    private volatile AopBridge bridge = new AopBridge();

    public static AopManager getInstance() {
        return INSTANCE;
    }

    public AopBridge getBridge() {
        return bridge;
    }
}
