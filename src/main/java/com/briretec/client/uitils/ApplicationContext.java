/*
 * Keeps one process-wide Context set by init and exposes static shortcuts to its assets, content
 * resolver, resources, package name, package manager, shared preferences, system services and
 * display metrics. init must run first: before it, every getter except getSystemService throws
 * NullPointerException with the same fixed message.
 */
package com.briretec.client.uitils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ApplicationContext {
    public static void init(Context context) {
        // A null argument is ignored, so a later init(null) keeps the context already stored.
        if (context == null)
            return;
        ApplicationContext.sAppContext = context;
    }

    /**
     * @return The application context
     */
    public static Context get() {
        if (sAppContext == null)
            throw new NullPointerException("context can not be null");
        return sAppContext;
    }


    public static AssetManager getAssetManager() {
        if (sAppContext == null)
            throw new NullPointerException("context can not be null");
        return sAppContext.getAssets();
    }

    /**
     * @see Context#getContentResolver()
     */
    public static ContentResolver getContentResolver() {
        if (sAppContext == null)
            throw new NullPointerException("context can not be null");
        return sAppContext.getContentResolver();
    }

    /**
     * @see Context#getResources()
     */
    public static Resources getResources() {
        if (sAppContext == null)
            throw new NullPointerException("context can not be null");
        return sAppContext.getResources();
    }

    /**
     * @see Context#getPackageName()
     */
    public static String getPackageName() {
        if (sAppContext == null)
            throw new NullPointerException("context can not be null");
        return sAppContext.getPackageName();
    }

    /**
     * @see Context#getPackageManager()
     */
    public static PackageManager getPackageManager() {
        if (sAppContext == null)
            throw new NullPointerException("context can not be null");
        return sAppContext.getPackageManager();
    }

    /**
     * @see Context#getSharedPreferences(String, int)
     */
    public static SharedPreferences getSharedPreferences(String name, int mode) {
        // name and mode are passed through unchanged to the stored context.
        if (sAppContext == null)
            throw new NullPointerException("context can not be null");
        return sAppContext.getSharedPreferences(name, mode);
    }

    /**
     * @see Context#getSystemService(String)
     */
    public static Object getSystemService(String name) {
        // A null service name returns null without touching the context; any other name needs init
        // to have run.
        if (name == null) {
            return null;
        }
        return sAppContext.getSystemService(name);
    }

    public static DisplayMetrics getDisplayMetrics() {
        if (sAppContext == null)
            throw new NullPointerException("context can not be null");
        // Width, height and density are read from the stored context's resources on each call.
        return sAppContext.getResources().getDisplayMetrics();
    }

    /**
     * Set only through init and replaced by each non-null call; the context is stored as given,
     * not converted to an application context.
     */
    private static Context sAppContext;

}
