/*
 * Tracks activity lifecycle callbacks to know whether the app is in the foreground and which
 * activity was resumed most recently. Each callback records a numeric state for the activity,
 * keyed by its hash code, in a shared SparseArray. A resume marks the app foreground unless the
 * activity's class is listed as ignored. A stop flips it back to background only once every
 * tracked activity is stopped. Destroyed activities are dropped from the map so they no longer
 * hold the app in the foreground.
 */
package com.efs.sdk.base.core.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.SparseArray;

import com.efs.sdk.base.core.common.Logger2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public final class ActivityLifeCycleManager implements Application.ActivityLifecycleCallbacks {
  /**
   * Matched by exact class on resume. A listed activity's resume never sets isForeground to true.
   * Null means nothing is ignored.
   */
  public Class<Activity>[] ignoredActivities;
  /**
   * Set true by a resume of a non-ignored activity, and false only when every entry in
   * activityStates is 3.
   */
  public boolean isForeground = false;
  /**
   * Weak, so holding the top activity does not keep it from being collected after it is destroyed.
   */
  public WeakReference<Activity> topActivityRef;

  // Activity hash code to state: 0 started, 1 resumed, 2 paused, 3 stopped.
  public final SparseArray<Integer> activityStates = new SparseArray<>();
  public final ArrayList listeners = new ArrayList();

  @Override // android.app.Application.ActivityLifecycleCallbacks
  public final void onActivityCreated(Activity activity, Bundle bundle) {}

  @Override // android.app.Application.ActivityLifecycleCallbacks
  public final void onActivityDestroyed(Activity activity) {
    if (activity == null) {
      return;
    }
    // Without this removal, a destroyed activity that last recorded state 1 or 2 would keep the
    // all-stopped check in onActivityStopped from ever passing.
    this.activityStates.remove(activity.hashCode());
    StringBuilder message = new StringBuilder("handleActivityDestroyed:");
    message.append(activity);
    Logger2.info("WPK.ActivityLifeCycle", message.toString());
    Iterator it = this.listeners.iterator();
    if (it.hasNext()) {
      it.next();
      throw null;
    }
  }

  @Override // android.app.Application.ActivityLifecycleCallbacks
  public final void onActivityPaused(Activity activity) {
    if (activity == null) {
      return;
    }
    // Paused (2) is not stopped, so a paused activity still keeps the app counted as foreground.
    this.activityStates.put(activity.hashCode(), 2);
  }

  @Override // android.app.Application.ActivityLifecycleCallbacks
  public final void onActivityResumed(Activity activity) {
    if (activity == null) {
      return;
    }
    WeakReference<Activity> weakReference = this.topActivityRef;
    if (weakReference != null) {
      // The previous reference is cleared before it is replaced, so it no longer points at the old
      // activity.
      weakReference.clear();
    }
    this.topActivityRef = new WeakReference<>(activity);
    Logger2.info("WPK.ActivityLifeCycle", "handleTopActivity:" + activity);
    ArrayList arrayList = this.listeners;
    Iterator it = arrayList.iterator();
    if (it.hasNext()) {
      it.next();
      throw null;
    }
    this.activityStates.put(activity.hashCode(), 1);
    // This log line runs whenever the flag is false, including on each resume of an ignored
    // activity, because those resumes leave the flag false.
    if (!this.isForeground) {
      Logger2.info("WPK.ActivityLifeCycle", "handleForeground");
      Iterator it2 = arrayList.iterator();
      if (it2.hasNext()) {
        it2.next();
        throw null;
      }
    }
    Class<Activity>[] ignored = this.ignoredActivities;
    boolean isIgnored = false;
    if (ignored != null) {
      int length = ignored.length;
      int i = 0;
      while (true) {
        if (i >= length) {
          break;
        } else if (activity.getClass().equals(ignored[i])) {
          isIgnored = true;
          break;
        } else {
          i++;
        }
      }
    }
    // For an ignored activity, the flag keeps whatever value it had, so an ignored resume never
    // switches the app to background.
    if (!isIgnored) {
      this.isForeground = true;
    }
  }

  @Override // android.app.Application.ActivityLifecycleCallbacks
  public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

  @Override // android.app.Application.ActivityLifecycleCallbacks
  public final void onActivityStarted(Activity activity) {
    if (activity == null) {
      return;
    }
    // State 0 is not 3, so a started activity blocks the background switch until it stops or is
    // destroyed.
    this.activityStates.put(activity.hashCode(), 0);
  }

  @Override // android.app.Application.ActivityLifecycleCallbacks
  public final void onActivityStopped(Activity activity) {
    boolean allStopped;
    if (activity == null) {
      return;
    }
    SparseArray<Integer> sparseArray = this.activityStates;
    // The put runs before the scan, so the array is never empty there. For example, with A=1 and B
    // stopped to 3, the scan finds A and stays foreground. With A=3 and B=3, it reaches the end
    // and reports background.
    sparseArray.put(activity.hashCode(), 3);
    int i = 0;
    while (true) {
      if (i >= sparseArray.size()) {
        allStopped = true;
        break;
      } else if (sparseArray.valueAt(i).intValue() != 3) {
        allStopped = false;
        break;
      } else {
        i++;
      }
    }
    if (allStopped) {
      this.isForeground = false;
      Logger2.info("WPK.ActivityLifeCycle", "handleBackground");
      Iterator it = this.listeners.iterator();
      if (it.hasNext()) {
        it.next();
        throw null;
      }
    }
  }
}
