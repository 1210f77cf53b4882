/*
 * Wraps SensorManager register and unregister calls, in both their SensorEventListener and
 * SensorListener forms, and turns each call into event maps keyed by the listener's identity hash.
 * The register wrappers record before the platform call, and the unregister wrappers record after
 * it. ReflectProxy reaches the same record methods after reflective calls. Mask-based
 * SensorListener calls are expanded into one event per sensor type found in the mask. Events reach
 * only the SensorManagerProxy that EventCenter holds for the event type, and every record method
 * and dispatch checks one switch first.
 */
package com.taobao.metrickit.event.instrument;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.taobao.metrickit.context.Switcher;
import com.taobao.metrickit.event.EventCenter;
import com.taobao.metrickit.event.EventSource;
import com.taobao.metrickit.event.StickyEventSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SensorManagerProxy extends StickyEventSource {

    private static final String TAG = "MetricKit.SensorManager";

    public SensorManagerProxy(@NonNull Handler handler) {
        super(handler);
    }

    /**
     * The record is sent before the platform call and regardless of the boolean it returns, so a
     * registration the platform refuses still produces a register event.
     */
    public static boolean registerListener(SensorManager sensorManager, SensorEventListener listener, Sensor sensor, int samplingPeriodUs) {
        recordRegister(listener, sensor, samplingPeriodUs, null, 0, 0);
        return sensorManager.registerListener(listener, sensor, samplingPeriodUs);
    }

    public static boolean registerListener(SensorManager sensorManager, SensorEventListener listener, Sensor sensor, int samplingPeriodUs, Handler handler) {
        recordRegister(listener, sensor, samplingPeriodUs, handler,0, 0);
        return sensorManager.registerListener(listener, sensor, samplingPeriodUs, handler);
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    public static boolean registerListener(SensorManager sensorManager, SensorEventListener listener, Sensor sensor, int samplingPeriodUs, int maxReportLatencyUs) {
        recordRegister(listener, sensor, samplingPeriodUs, null, maxReportLatencyUs, 0);
        return sensorManager.registerListener(listener, sensor, samplingPeriodUs, maxReportLatencyUs);
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    public static boolean registerListener(SensorManager sensorManager, SensorEventListener listener, Sensor sensor, int samplingPeriodUs, int maxReportLatencyUs, Handler handler) {
        recordRegister(listener, sensor, samplingPeriodUs, handler, maxReportLatencyUs, 0);
        return sensorManager.registerListener(listener, sensor, samplingPeriodUs, maxReportLatencyUs, handler);
    }

    public static boolean registerListener(SensorManager sensorManager, SensorListener listener, int sensors) {
        // This overload has no rate, so SENSOR_DELAY_NORMAL is recorded, which getDelay turns into
        // 200000 microseconds.
        recordRegister(listener, sensors, SensorManager.SENSOR_DELAY_NORMAL);
        return sensorManager.registerListener(listener, sensors);
    }

    public static boolean registerListener(SensorManager sensorManager, SensorListener listener, int sensors, int rate) {
        recordRegister(listener, sensors, rate);
        return sensorManager.registerListener(listener, sensors, rate);
    }

    public static void unregisterListener(SensorManager sensorManager, SensorEventListener listener) {
        // The platform unregister runs first and the record follows, so endTime is stamped after
        // that call has returned.
        sensorManager.unregisterListener(listener);
        recordUnregister(listener, null);
    }

    public static void unregisterListener(SensorManager sensorManager, SensorEventListener listener, Sensor sensor) {
        sensorManager.unregisterListener(listener, sensor);
        recordUnregister(listener, sensor);
    }

    public static void unregisterListener(SensorManager sensorManager, SensorListener listener) {
        sensorManager.unregisterListener(listener);
        // With no mask given, 255 is recorded. Every bit that getSensorTypes tests lies inside
        // 255, so one unregister event is sent for each type it lists.
        recordUnregister(listener, 255);
    }

    public static void unregisterListener(SensorManager sensorManager, SensorListener listener, int sensors) {
        sensorManager.unregisterListener(listener, sensors);
        recordUnregister(listener, sensors);
    }

    // Maps SENSOR_DELAY_* constants to microseconds; any other value is already a period and is kept.
    private static int getDelay(int rate) {
            int delay = 0;
            // The SENSOR_DELAY_* constants are 0 to 3, so a samplingPeriodUs of 2 is read as
            // SENSOR_DELAY_UI and becomes 66667, while a period of 20000 passes through unchanged.
            switch (rate) {
                case SensorManager.SENSOR_DELAY_FASTEST:
                    delay = 0;
                    break;
                case SensorManager.SENSOR_DELAY_GAME:
                    delay = 20000;
                    break;
                case SensorManager.SENSOR_DELAY_UI:
                    delay = 66667;
                    break;
                case SensorManager.SENSOR_DELAY_NORMAL:
                    delay = 200000;
                    break;
                default:
                    delay = rate;
                    break;
            }
            return delay;
        }

    /**
     * A null listener sends nothing, because both its identity and its class name are needed.
     * sensorType and power come from the Sensor and are null and -1 when no sensor is given. The
     * handler appears only as a class name, and only when one is given.
     */
    public static void recordRegister(SensorEventListener listener, Sensor sensor, int samplingPeriodUs, Handler handler, int maxReportLatencyUs, int rate) {
        if (Switcher.isSwitchOn("switch_sensor_manager_proxy_event")) {
            if (listener == null) {
                return;
            }
            // samplingPeriodUs may hold a SENSOR_DELAY_* constant rather than microseconds, so it
            // is normalized before it is recorded.
            int delay = getDelay(samplingPeriodUs);

            Map<String, Object> map = new HashMap<>();
            map.put("uniqueKey", Integer.toHexString(System.identityHashCode(listener)));
            map.put("listener", listener.getClass().getName());
            map.put("delayUs", delay);
            map.put("sensorType", sensor == null ? null : getStringType(sensor));
            map.put("power", sensor == null ? -1 : sensor.getPower());
            if (handler != null) {
                map.put("handler", handler.getClass().getName());
            }
            map.put("maxReportLatencyUs", maxReportLatencyUs);
            map.put("startTime", SystemClock.uptimeMillis());

            dispatch(21, map);
        }
    }

    /**
     * One register event is sent per sensor type in the mask, each with the same key and its own
     * startTime. A final summary event then carries the whole list and has no startTime. For
     * example, SENSOR_ACCELEROMETER|SENSOR_MAGNETIC_FIELD gives two per-type events plus one
     * summary holding both types. A mask with no tested bits sends only the summary, with an empty
     * list.
     */
    public static void recordRegister(SensorListener listener, int sensorMask, int rate) {
        if (Switcher.isSwitchOn("switch_sensor_manager_proxy_event")) {
            if (listener == null) {
                return;
            }

            int delay = getDelay(rate);
           List<String> sensorTypes =  getSensorTypes(sensorMask);
           for (String sensorType : sensorTypes) {
               Map<String, Object> map = new HashMap<>();
               map.put("uniqueKey", Integer.toHexString(System.identityHashCode(listener)));
               map.put("listener", listener.getClass().getName());
               map.put("delayUs", delay);
               map.put("sensorType", sensorType);
               map.put("maxReportLatencyUs", 0);
               map.put("startTime", SystemClock.uptimeMillis());
               dispatch(21, map);
           }
           {
               Map<String, Object> map = new HashMap<>();
               map.put("uniqueKey", Integer.toHexString(System.identityHashCode(listener)));
               map.put("listener", listener.getClass().getName());
               map.put("delayUs", delay);
               map.put("sensorType", sensorTypes);
               dispatch(21, map);
           }
        }
    }

    private static String getStringType(Sensor sensor) {
        return sensor.getStringType();
    }

    /**
     * Each tested SensorManager bit adds one Sensor string type, in a fixed order. Bits outside
     * these five add nothing, so a mask of 0 gives an empty list.
     */
    @NonNull
    private static List<String> getSensorTypes(int sensor) {
        List<String> sensorTypes = new ArrayList<>();
        if ((sensor & SensorManager.SENSOR_ACCELEROMETER) != 0) {
            sensorTypes.add(Sensor.STRING_TYPE_ACCELEROMETER);
        }
        if ((sensor & SensorManager.SENSOR_MAGNETIC_FIELD) != 0) {
            sensorTypes.add(Sensor.STRING_TYPE_MAGNETIC_FIELD);
        }
        if ((sensor & SensorManager.SENSOR_ORIENTATION) != 0) {
            sensorTypes.add(Sensor.STRING_TYPE_ORIENTATION);
        }
        if ((sensor & SensorManager.SENSOR_ORIENTATION_RAW) != 0) {
            sensorTypes.add(Sensor.STRING_TYPE_ORIENTATION);
        }
        if ((sensor & SensorManager.SENSOR_TEMPERATURE) != 0) {
            sensorTypes.add(Sensor.STRING_TYPE_TEMPERATURE);
        }
        return sensorTypes;
    }

    /**
     * The one-argument unregister passes a null sensor, which is recorded as a null sensorType
     * rather than skipped.
     */
    public static void recordUnregister(SensorEventListener listener, Sensor sensor) {
        if (Switcher.isSwitchOn("switch_sensor_manager_proxy_event")) {
            if (listener == null) {
                return;
            }

            Map<String, Object> map = new HashMap<>();
            map.put("uniqueKey", Integer.toHexString(System.identityHashCode(listener)));
            map.put("listener", listener.getClass().getName());
            map.put("sensorType", sensor != null ? getStringType(sensor) : null);
            map.put("endTime", SystemClock.uptimeMillis());
            dispatch(22, map);
        }

    }

    /**
     * Unlike the register side, no summary event follows the per-type events, so a mask with no
     * tested bits sends nothing at all.
     */
    public static void recordUnregister(SensorListener listener, int sensor) {
        if (Switcher.isSwitchOn("switch_sensor_manager_proxy_event")) {
            if (listener == null) {
                return;
            }

            List<String> sensorTypes = getSensorTypes(sensor);
            for (String sensorType : sensorTypes) {
                Map<String, Object> map = new HashMap<>();
                map.put("uniqueKey", Integer.toHexString(System.identityHashCode(listener)));
                map.put("listener", listener.getClass().getName());
                map.put("sensorType", sensorType);
                map.put("endTime", SystemClock.uptimeMillis());
                dispatch(22, map);
            }
        }
    }

    /**
     * The switch is checked again here, and the event is dropped unless EventCenter maps eventType
     * to a SensorManagerProxy.
     */
    private static void dispatch(int eventType, @NonNull Map<String, ?> map) {
        if (!Switcher.isSwitchOn("switch_sensor_manager_proxy_event")) {
            return;
        }

        EventSource eventSource = EventCenter.getInstance().of(eventType);
        if (eventSource instanceof SensorManagerProxy) {
            ((SensorManagerProxy)eventSource).dispatchEvent(eventType, map);
        }
    }

    /**
     * Returns the switch name that every record method and dispatch tests.
     */
    @Override
    public String geTag() {
        return "switch_sensor_manager_proxy_event";
    }

}
