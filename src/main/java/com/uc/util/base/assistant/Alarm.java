/*
 * Runs a one-shot callback on the main thread after a delay. setAlarm cancels any earlier alarm,
 * stores an absolute trigger time and posts this Runnable to a main-looper handler; run clears the
 * pending flag and notifies the listener. A trigger time of 0 means no alarm is set, which
 * cancelAlarm relies on to skip work and run relies on to ignore a cancelled alarm.
 */
package com.uc.util.base.assistant;

import android.os.Handler;
import android.os.Looper;

import com.uc.util.base.thread.HandlerEx;

public class Alarm implements Runnable {
    private OnAlarmListener mAlarmListener;
    private long mAlarmTriggerTime;
    private boolean mAlarmPending = false;
    private Handler mHandler = new HandlerEx(getClass().getName() + "16", Looper.getMainLooper());

    public Alarm() {
    }

    public Alarm(OnAlarmListener onAlarmListener) {
        this();
        setOnAlarmListener(onAlarmListener);
    }

    public boolean alarmPending() {
        return this.mAlarmPending;
    }

    public void cancelAlarm() {
        if (this.mAlarmTriggerTime != 0) {
            this.mAlarmTriggerTime = 0;
            this.mAlarmPending = false;
            this.mHandler.removeCallbacks(this);
        }
    }

    public void run() {
        this.mAlarmPending = false;
        // After cancelAlarm the trigger time is 0, so the listener is skipped even if the callback
        // still runs.
        if (this.mAlarmTriggerTime != 0 && this.mAlarmListener != null) {
            this.mAlarmListener.onAlarm(this);
        }
    }

    public void setAlarm(long delayMillis) {
        long delay = delayMillis;
        cancelAlarm();
        long currentTimeMillis = System.currentTimeMillis();
        this.mAlarmPending = true;
        this.mAlarmTriggerTime = delay + currentTimeMillis;
        // The posted delay is the trigger time minus the same now, so it equals delayMillis; for
        // example 500 at now 1000 gives trigger 1500 and delay 500.
        this.mHandler.postDelayed(this, this.mAlarmTriggerTime - currentTimeMillis);
    }

    public void setOnAlarmListener(OnAlarmListener onAlarmListener) {
        this.mAlarmListener = onAlarmListener;
    }
    public interface OnAlarmListener {
        public void onAlarm(Alarm alarm);
    }
}
