/*
 * Resolves the platform Method objects for wake-lock, alarm and sensor calls once, at class load,
 * and compares each reflectively invoked Method against them. invoke performs the real call, then
 * passes the receiver, arguments or result to each matcher in turn. A matcher whose field equals
 * the method forwards to the PowerManagerProxy, AlarmManagerProxy or SensorManagerProxy hook, with
 * the arguments unboxed and reordered to fit that hook's signature. The cached fields are the only
 * shared state, and only the static initializer writes them.
 */
package com.taobao.metrickit.event.instrument;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.PowerManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Hooks for calls made through reflection. invoke runs the real Method, then reports it through
 * the same hooks the direct wrappers use. A hook fires only when the Method passed in equals one of
 * the cached fields.
 */
public class ReflectProxy {
    /**
     * Each field is looked up by exact declaring class and parameter list. A field left null never
     * matches, since Method.equals(null) is false.
     */
    private static Method method_PowerManager_newWakeLock;
    private static Method method_WakeLock_acquire;
    private static Method method_WakeLock_acquire_timeout;
    private static Method method_WakeLock_release;
    private static Method method_WakeLock_release_flags;
    private static Method method_AlarmManager_setRepeating;
    private static Method method_SensorManager_registerListener_listener_sensor_samplingPeriodUs;
    private static Method method_SensorManager_registerListener_listener_sensor_samplingPeriodUs_handler;
    private static Method method_SensorManager_registerListener_listener_sensor_samplingPeriodUs_maxReportLatencyUs;
    private static Method method_SensorManager_registerListener_listener_sensor_samplingPeriodUs_maxReportLatencyUs_handler;
    private static Method method_SensorManager_registerListener_SensorListener_int_int;
    private static Method method_SensorManager_registerListener_SensorListener_int;
    private static Method method_SensorManager_unregisterListener_SensorEventListener;
    private static Method method_SensorManager_unregisterListener_SensorEventListener_Sensor;
    private static Method method_SensorManager_unregisterListener_SensorListener;
    private static Method method_SensorManager_unregisterListener_SensorListener_int;



    static {
        // All lookups share one try block, so the first lookup that throws leaves its own field
        // and every later field null. The hooks for those fields then stay silent, while fields
        // assigned earlier still match. The exception is swallowed, so loading this class does not
        // fail.
        try {
            method_AlarmManager_setRepeating = AlarmManager.class.getDeclaredMethod("setRepeating", int.class, long.class, long.class, PendingIntent.class);
            method_PowerManager_newWakeLock = PowerManager.class.getDeclaredMethod("newWakeLock", int.class, String.class);
            method_WakeLock_acquire = PowerManager.WakeLock.class.getDeclaredMethod("acquire");
            method_WakeLock_acquire_timeout = PowerManager.WakeLock.class.getDeclaredMethod("acquire", long.class);
            method_WakeLock_release = PowerManager.WakeLock.class.getDeclaredMethod("release");
            method_WakeLock_release_flags = PowerManager.WakeLock.class.getDeclaredMethod("release", int.class);
            method_SensorManager_registerListener_listener_sensor_samplingPeriodUs = SensorManager.class.getDeclaredMethod("registerListener", SensorEventListener.class, Sensor.class, int.class);
            method_SensorManager_registerListener_listener_sensor_samplingPeriodUs_handler = SensorManager.class.getDeclaredMethod("registerListener", SensorEventListener.class, Sensor.class, int.class, Handler.class);
            // Method.equals compares declaring class, name, parameter types and return type, so a
            // Method obtained elsewhere for the same declaration matches these fields.
            method_SensorManager_registerListener_listener_sensor_samplingPeriodUs_maxReportLatencyUs = SensorManager.class.getDeclaredMethod("registerListener", SensorEventListener.class, Sensor.class, int.class, int.class);
            method_SensorManager_registerListener_listener_sensor_samplingPeriodUs_maxReportLatencyUs_handler
                    = SensorManager.class.getDeclaredMethod("registerListener", SensorEventListener.class, Sensor.class, int.class, int.class, Handler.class);
            method_SensorManager_registerListener_SensorListener_int = SensorManager.class.getDeclaredMethod("registerListener", SensorListener.class, int.class);
            method_SensorManager_registerListener_SensorListener_int_int = SensorManager.class.getDeclaredMethod("registerListener", SensorListener.class, int.class, int.class);
            method_SensorManager_unregisterListener_SensorEventListener = SensorManager.class.getDeclaredMethod("unregisterListener", SensorEventListener.class);
            method_SensorManager_unregisterListener_SensorEventListener_Sensor = SensorManager.class.getDeclaredMethod("unregisterListener", SensorEventListener.class, Sensor.class);
            method_SensorManager_unregisterListener_SensorListener = SensorManager.class.getDeclaredMethod("unregisterListener", SensorListener.class);
            method_SensorManager_unregisterListener_SensorListener_int = SensorManager.class.getDeclaredMethod("unregisterListener", SensorListener.class, int.class);
        } catch (Exception e) {
        }

    }


    /**
     * The real call runs first; if it throws, no matcher runs and nothing is recorded. Because the
     * call succeeded, args already fit the matched method's parameters, so the unboxing casts in
     * the matchers hold. The cached fields name distinct declarations, so at most one of them
     * equals a given method.
     */
    public static Object invoke(Method method, Object receiver, Object[] args) throws InvocationTargetException, IllegalAccessException {
            Object result = method.invoke(receiver, args);
            invokeAlarmMethod(method, receiver, args);
            // The wake-lock creation hook is given the invocation result rather than the receiver,
            // because it needs the new lock and not the PowerManager.
            invokeNewWakeLockMethod(method, result, args);
            invokeWakeLockOptMethod(method, receiver, args);
            invokeSensorMethod(method, receiver, args);
            return result;
    }

    private static void invokeAlarmMethod(Method method, Object receiver, Object[] args) {
        if (method.equals(method_AlarmManager_setRepeating)) {
            // The int and long casts unbox the Integer and Long that reflection passed for the
            // primitive parameters.
            AlarmManagerProxy.onSetRepeating((AlarmManager)receiver, (int) args[0], (long) args[1], (long) args[2], (PendingIntent) args[3]);
        }
    }

    private static void invokeNewWakeLockMethod(Method method, Object result, Object[] args) {
        if (method.equals(method_PowerManager_newWakeLock)) {
            PowerManagerProxy.onNewWakeLock((PowerManager.WakeLock)result, (int) args[0], (String) args[1]);
        }
    }

    private static void invokeSensorMethod(Method method, Object receiver, Object[] args) {
        if (method.equals(method_SensorManager_registerListener_listener_sensor_samplingPeriodUs)) {
            // Overloads without a handler or latency pass null and 0, as the direct wrappers in
            // SensorManagerProxy do, so reflective and direct registrations produce alike events;
            // the final 0 fills the rate parameter.
            SensorManagerProxy.recordRegister((SensorEventListener)args[0],
                    (Sensor)args[1], (int)args[2], null, 0, 0);
        }

        if (method.equals(method_SensorManager_registerListener_listener_sensor_samplingPeriodUs_handler)) {
            SensorManagerProxy.recordRegister((SensorEventListener) args[0],
                    (Sensor)args[1], (int)args[2],(Handler)args[3], 0, 0);
        }

        if (method.equals(method_SensorManager_registerListener_listener_sensor_samplingPeriodUs_maxReportLatencyUs)) {
            SensorManagerProxy.recordRegister((SensorEventListener)args[0],
                    (Sensor)args[1], (int)args[2],null, (int)args[3], 0);
        }

        if (method.equals(method_SensorManager_registerListener_listener_sensor_samplingPeriodUs_maxReportLatencyUs_handler)) {
            // In this overload the handler is the last argument, args[4], while recordRegister
            // takes the handler before the latency, hence the swap with args[3].
            SensorManagerProxy.recordRegister((SensorEventListener)args[0],
                    (Sensor)args[1], (int)args[2], (Handler)args[4], (int)args[3], 0);
        }

        if (method.equals(method_SensorManager_registerListener_SensorListener_int)) {
            // The one-mask overload carries no rate, so SENSOR_DELAY_NORMAL is supplied, the same
            // default the direct wrapper records.
            SensorManagerProxy.recordRegister((SensorListener)args[0], (int)args[1], SensorManager.SENSOR_DELAY_NORMAL);
        }

        if (method.equals(method_SensorManager_registerListener_SensorListener_int_int)) {
            SensorManagerProxy.recordRegister((SensorListener)args[0], (int)args[1], (int)args[2]);
        }

        if (method.equals(method_SensorManager_unregisterListener_SensorEventListener)) {
            SensorManagerProxy.recordUnregister((SensorEventListener)args[0], null);
        }

        if (method.equals(method_SensorManager_unregisterListener_SensorEventListener_Sensor)) {
            SensorManagerProxy.recordUnregister((SensorEventListener)args[0], (Sensor)args[1]);
        }

        if (method.equals(method_SensorManager_unregisterListener_SensorListener)) {
            // With no mask, 255 is passed, as the direct wrapper does, so every sensor bit that
            // getSensorTypes tests is covered.
            SensorManagerProxy.recordUnregister((SensorListener)args[0], 255);
        }

        if (method.equals(method_SensorManager_unregisterListener_SensorListener_int)) {
            SensorManagerProxy.recordUnregister((SensorListener)args[0], (int) args[1]);
        }
    }

    private static void invokeWakeLockOptMethod(Method method, Object receiver, Object[] args) {
        // Unlike the direct wrappers, these hooks run after the real acquire or release returns,
        // so startTime and endTime are stamped after the call. The receiver is the lock itself, so
        // its uniqueKey matches the key sent when the lock was created.
        if (method.equals(method_WakeLock_acquire)) {
            PowerManagerProxy.onAcquire((PowerManager.WakeLock)receiver);
        }

        if (method.equals(method_WakeLock_acquire_timeout)) {
            PowerManagerProxy.onAcquire((PowerManager.WakeLock)receiver, (long)args[0]);
        }

        if (method.equals(method_WakeLock_release)) {
            PowerManagerProxy.onRelease((PowerManager.WakeLock)receiver);
        }

        if (method.equals(method_WakeLock_release_flags)) {
            PowerManagerProxy.onRelease((PowerManager.WakeLock)receiver, (int)args[0]);
        }
    }
}
