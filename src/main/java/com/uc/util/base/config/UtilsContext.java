/*
 * Keeps one shared application Context and a debug flag in static fields for utility code. Callers
 * must run initialize before getAppContext returns non-null, checkIfContextInitialized throws
 * until then, and destroy clears the context.
 */
package com.uc.util.base.config;

import android.content.Context;

import com.uc.util.base.log.Log;

public class UtilsContext {

    private static Context sAppContext;
    /**
     * Stays false until setDebuggable is called.
     */
    private static boolean sDebuggable;

    /**
     * Verify singleton instance, to make sure {@link #initialize(Context)} has been invoked
     */
    public static void checkIfContextInitialized() {
        if (sAppContext == null) {
            throw new RuntimeException("context has not been initialized! You MUST call this only after initialize() is invoked.");
        }
    }

    public static void destroy() {
        // The debug flag is left unchanged.
        sAppContext = null;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static void initialize(Context appContext) {
        // A repeated call only logs, then replaces the earlier context.
        if (sAppContext != null) {
            Log.i("UtilsContext", "sAppContext has been initialized!");
        }
        sAppContext = appContext;
    }

    public static boolean isDebuggable() {
        return sDebuggable;
    }

    public static void setDebuggable(boolean debuggable) {
        sDebuggable = debuggable;
    }

}
