/*
 * Starts one shared HandlerThread named "efs-base" with priority 10 when this class first loads.
 */
package com.efs.sdk.base.core.util.concurrent;

import android.os.HandlerThread;

public abstract class BackGroundThreadUtil {
  public static final HandlerThread sHandlerThread;

  static {
    HandlerThread handlerThread = new HandlerThread("efs-base", 10);
    sHandlerThread = handlerThread;
    handlerThread.start();
  }
}
