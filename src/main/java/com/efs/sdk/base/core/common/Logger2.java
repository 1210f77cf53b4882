/*
 * Static debug logging that writes through android.util.Log.i, resolved by reflection once and
 * cached. Every method does nothing unless _BOUNDARY.isDebugMode() returns true. Error overloads
 * flatten a throwable into one multi-line message and pass it to info. The class also holds shared
 * static settings, including the user id that ConfigHolder sets.
 */
package com.efs.sdk.base.core.common;

import _COROUTINE._BOUNDARY;

import java.lang.reflect.Method;

/**
 * @Package: com.efs.sdk.base.core.common
 */
public abstract class Logger2 {

    /**
     * Cached reflective handle to Log.i(String, String); it stays null until the first debug-mode
     * info call resolves it.
     */
    public static Method logMethod;

    public static final char[] HEX_DIGITS = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    public static String appKey = "YOUR_APP_KEY";

    public static String endpoint = "https://applog-perf.example/collect";

    // Builds a synthetic stack frame that marks a coroutine boundary at the caller's location.
    public static final StackTraceElement _access$artificialFrame(Exception exception) {
        StackTraceElement stackTraceElement = exception.getStackTrace()[0];
        return new StackTraceElement(
                "_COROUTINE._BOUNDARY",
                "_",
                stackTraceElement.getFileName(),
                stackTraceElement.getLineNumber());
    }

    /**
     * Builds the text as the message, a newline, the throwable's class name and message, then one
     * line per stack frame, and logs it all as one info entry under the same tag.
     */
    public static void error(String tag, String message, Throwable th) {
        boolean isDebugMode = _BOUNDARY.isDebugMode();
        if (isDebugMode) {
            StringBuilder sb = new StringBuilder(message);
            sb.append("\n");
            sb.append(th.getClass().getName());
            sb.append(":");
            sb.append(th.getMessage());
            for (StackTraceElement stackTraceElement : th.getStackTrace()) {
                sb.append("\n");
                sb.append(stackTraceElement.toString());
            }
            info(tag, sb.toString());
        }
    }

    public static void error(String tag, Throwable th) {
        boolean isDebugMode = _BOUNDARY.isDebugMode();
        if (isDebugMode) {
            // The empty message makes the output start with a newline, followed by the class name
            // and stack frames.
            error(tag, "", th);
        }
    }

    public static void info(String tag, String message) {
        boolean isDebugMode = _BOUNDARY.isDebugMode();
        if (isDebugMode) {
            try {
                // Double-checked lookup under the class lock, so concurrent first calls resolve
                // the method only once.
                if (logMethod == null) {
                    synchronized (Logger2.class) {
                        if (logMethod == null) {
                            logMethod =
                                    Class.forName("android.util.Log")
                                            .getDeclaredMethod(
                                                    "i", String.class, String.class);
                        }
                    }
                }
                // Log.i is static, so the receiver is null; any reflective failure is swallowed,
                // so logging never throws to the caller.
                logMethod.invoke(null, tag, message);
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Written by the full ConfigHolder constructor.
     */
    public static String userId = "";
}
