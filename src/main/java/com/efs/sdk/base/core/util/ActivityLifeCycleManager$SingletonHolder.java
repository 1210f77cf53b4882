/*
 * Holds the single shared ActivityLifeCycleManager, created when this class is first loaded.
 */
package com.efs.sdk.base.core.util;

public abstract class ActivityLifeCycleManager$SingletonHolder {
  public static final ActivityLifeCycleManager instance = new ActivityLifeCycleManager();
}
