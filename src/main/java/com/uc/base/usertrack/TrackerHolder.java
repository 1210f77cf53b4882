/*
 * Process-wide holder of the ITracker in use. A DefaultTracker is created lazily, using
 * double-checked locking on a volatile field.
 */
package com.uc.base.usertrack;

public class TrackerHolder {
    private static final TrackerHolder sInstance = new TrackerHolder();
    private volatile ITracker mUTTracker;

    private TrackerHolder() {
    }

    public static TrackerHolder getInstance() {
        return sInstance;
    }

    public ITracker getTracker() {
        if (this.mUTTracker == null) {
            synchronized (TrackerHolder.class) {
                if (this.mUTTracker == null) {
                    this.mUTTracker = new DefaultTracker();
                }
            }
        }
        return this.mUTTracker;
    }

    public void setTracker(ITracker iTracker) {
        // Null is ignored, so getTracker never returns null.
        if (iTracker != null) {
            this.mUTTracker = iTracker;
        }
    }
}
