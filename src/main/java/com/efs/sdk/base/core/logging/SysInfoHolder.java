/*
 * Holds one shared ResponseListener, built with arguments (0, 0) when the class loads.
 */
package com.efs.sdk.base.core.logging;

public abstract class SysInfoHolder {
    public static final ResponseListener INSTANCE = new ResponseListener(0, 0);
}
