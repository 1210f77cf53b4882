/*
 * Wraps PowerManager wake-lock calls so that creating, acquiring and releasing a lock each emit an
 * event map keyed by the lock's identity hash. The map is handed to the PowerManagerProxy instance
 * that EventCenter holds for that event type. Call sites use the static wrappers in place of the
 * platform calls, and ReflectProxy calls the on* hooks directly after reflective calls. Every hook
 * and dispatch checks the same switch, so when it is off no map is built or sent.
 */
package com.taobao.metrickit.event.instrument;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.taobao.metrickit.context.Switcher;
import com.taobao.metrickit.event.EventCenter;
import com.taobao.metrickit.event.EventSource;
import com.taobao.metrickit.event.StickyEventSource;

import java.util.HashMap;
import java.util.Map;

public class PowerManagerProxy extends StickyEventSource {

    private static final String TAG = "MetricKit.PowerManagerProxy";

    public PowerManagerProxy(@NonNull Handler handler) {
        super(handler);
    }

    /**
     * The lock is created before the hook runs so the event can carry its identity; the platform
     * result is returned unchanged.
     */
    public static WakeLock newWakeLock(PowerManager powerManager, int levelAndFlags, String tag) {
        WakeLock wakeLock = powerManager.newWakeLock(levelAndFlags, tag);
        onNewWakeLock(wakeLock, levelAndFlags, tag);
        return wakeLock;
    }

    /**
     * The event is sent before the platform call, so its startTime comes just before the acquire,
     * and it is sent even if acquire then throws.
     */
    @SuppressLint("WakelockTimeout")
    public static void acquire(WakeLock wakeLock) {
        onAcquire(wakeLock);
        wakeLock.acquire();
    }

    public static void acquire(WakeLock wakeLock, long timeout) {
        onAcquire(wakeLock, timeout);
        wakeLock.acquire(timeout);
    }

    public static void release(WakeLock wakeLock) {
        onRelease(wakeLock);
        wakeLock.release();
    }


    @SuppressLint("NewApi")
    public static void release(WakeLock wakeLock, int flags) {
        onRelease(wakeLock, flags);
        wakeLock.release(flags);
    }

    public static void onNewWakeLock(WakeLock lock, int levelAndFlags, String tag) {
        if (Switcher.isSwitchOn("switch_power_manager_proxy_event")) {
            Map<String, Object> map = new HashMap<>();
            map.put("tag", tag);
            // The key is the lock's identity hash in hex, so a hash of 255 becomes "ff"; the same
            // lock yields the same key in its creation, acquire and release events, which is what
            // links them.
            map.put("uniqueKey", Integer.toHexString(System.identityHashCode(lock)));
            map.put("levelAndFlags", levelAndFlags);
            dispatch(18, map);
        }
    }

    public static void onAcquire(WakeLock lock) {
        if (Switcher.isSwitchOn("switch_power_manager_proxy_event")) {
            Map<String, Object> map = new HashMap<>();
            map.put("uniqueKey", Integer.toHexString(System.identityHashCode(lock)));
            // startTime here and endTime in onRelease both come from the uptime clock, so the two
            // can be subtracted directly.
            map.put("startTime", SystemClock.uptimeMillis());
            dispatch(19, map);
        }
    }

    public static void onAcquire(WakeLock lock, long timeout) {
        if (Switcher.isSwitchOn("switch_power_manager_proxy_event")) {
            Map<String, Object> map = new HashMap<>();
            map.put("uniqueKey", Integer.toHexString(System.identityHashCode(lock)));
            map.put("timeout", timeout);
            map.put("startTime", SystemClock.uptimeMillis());
            dispatch(19, map);
        }
    }

    public static void onRelease(WakeLock lock) {
        if (Switcher.isSwitchOn("switch_power_manager_proxy_event")) {
            Map<String, Object> map = new HashMap<>();
            map.put("uniqueKey", Integer.toHexString(System.identityHashCode(lock)));
            map.put("endTime", SystemClock.uptimeMillis());
            dispatch(20, map);
        }
    }

    public static void onRelease(WakeLock lock, int flags) {
        if (Switcher.isSwitchOn("switch_power_manager_proxy_event")) {
            Map<String, Object> map = new HashMap<>();
            map.put("uniqueKey", Integer.toHexString(System.identityHashCode(lock)));
            map.put("flags", flags);
            map.put("endTime", SystemClock.uptimeMillis());
            dispatch(20, map);
        }
    }

    /**
     * Nothing is sent unless EventCenter maps eventType to a PowerManagerProxy; if no source is
     * registered, or one of another kind is, the event is dropped.
     */
    private static void dispatch(int eventType, @NonNull Map<String, ?> map) {
        if (!Switcher.isSwitchOn("switch_power_manager_proxy_event")) {
            return;
        }

        EventSource eventSource = EventCenter.getInstance().of(eventType);
        if (eventSource instanceof PowerManagerProxy) {
            ((PowerManagerProxy)eventSource).dispatchEvent(eventType, map);
        }
    }


    /**
     * Returns the same switch name that every hook and dispatch tests.
     */
    @Override
    public String geTag() {
        return "switch_power_manager_proxy_event";
    }
}
