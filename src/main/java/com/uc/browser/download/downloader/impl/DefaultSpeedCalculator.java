/*
 * Measures speed from byte counts fed to updateSpeed. The first call after a reset starts the
 * clock. Every call adds to a running total and to the current window, and once a window spans a
 * second its rate becomes the instant speed and a new window opens. Reads and updates share the
 * object's lock, while the callback runs outside it.
 */
package com.uc.browser.download.downloader.impl;

import android.os.SystemClock;

/**
 * Counts received bytes per second. The instant speed is the count of the last full second; the
 * callback fires each time a second closes.
 */
public class DefaultSpeedCalculator implements ISpeedCalculator {
    private static final long PERIOD_MILLIS = 1000;
    private SpeedCallback mCallback;
    private long mStartTime;
    private long mPeriodStart;
    private long mPeriodBytes;
    private long mTotalBytes;
    private int mInstantSpeed;

    @Override
    public synchronized void reset() {
        mStartTime = 0;
        mPeriodStart = 0;
        mPeriodBytes = 0;
        mTotalBytes = 0;
        mInstantSpeed = 0;
    }

    @Override
    public synchronized int getAverageSpeed() {
        long elapsed = SystemClock.uptimeMillis() - mStartTime;
        // A start time of 0 means no bytes have arrived since reset. For example, 3000 bytes over
        // 1500 ms gives 3000*1000/1500 = 2000 bytes per second.
        if (mStartTime == 0 || elapsed <= 0) {
            return 0;
        }
        return (int) (mTotalBytes * 1000 / elapsed);
    }

    @Override
    public synchronized int getInstantSpeed() {
        return mInstantSpeed;
    }

    @Override
    public void updateSpeed(int bytes) {
        boolean changed = false;
        synchronized (this) {
            long now = SystemClock.uptimeMillis();
            if (mStartTime == 0) {
                mStartTime = now;
                mPeriodStart = now;
            }
            mTotalBytes += bytes;
            mPeriodBytes += bytes;
            long elapsed = now - mPeriodStart;
            // A window closes only when bytes arrive, so it may run past a second, and the rate is
            // scaled by its real length. For example, 5000 bytes over 1250 ms gives 4000 bytes per
            // second. Without updates, the instant speed keeps its last value.
            if (elapsed >= PERIOD_MILLIS) {
                mInstantSpeed = (int) (mPeriodBytes * 1000 / elapsed);
                mPeriodStart = now;
                mPeriodBytes = 0;
                changed = true;
            }
        }
        // The callback is invoked after the lock is released, so a listener that reads the speeds
        // does not run while this thread holds it.
        if (changed && mCallback != null) {
            mCallback.onSpeedChanged();
        }
    }

    @Override
    public void setCallback(SpeedCallback callback) {
        mCallback = callback;
    }
}
