/*
 * Holds one shared ResponseListener, built with arguments (1, 0) when the class loads.
 */
package com.efs.sdk.base.core.logging;

public abstract class NetInfoHolder {
    public static final ResponseListener INSTANCE = new ResponseListener(1, 0);
}
