/*
 * Caches one boolean flag from the application's default shared preferences, so `useUCJavaCrash`
 * reads preferences at most once per process unless the read fails. It stores false on a failed
 * read, so later calls do not retry.
 */
package com.alipay.mobile.common.logging.util.crash;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alipay.mobile.common.logging.api.LoggerFactory;

public class CrashConfig {
    private static Boolean ucJavaCrashEnabled;

    // Lazily read once from the default preferences; falls back to false on any error
    public static boolean useUCJavaCrash(){
        // The outer null check skips locking once the flag is set. The inner check stops a second
        // thread that also saw null from reading the preferences again.
        if (ucJavaCrashEnabled == null) {
            synchronized (CrashConstants.class) {
                if (ucJavaCrashEnabled == null) {
                    try {
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(LoggerFactory.getLogContext().getApplicationContext());
                        ucJavaCrashEnabled = sharedPref.getBoolean("ig_crash_use_uc_java", false);
                    } catch (Throwable e){
                        // Any failure, including a missing log context, is logged and treated as
                        // disabled.
                        LoggerFactory.getTraceLogger().warn("CrashConfig", e);
                        ucJavaCrashEnabled = false;
                    }
                }
            }
        }
        return ucJavaCrashEnabled;
    }
}
