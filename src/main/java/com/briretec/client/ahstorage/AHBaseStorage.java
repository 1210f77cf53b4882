/*
 * Keeps one shared Application in a singleton, created when getInstance first touches Holder, and
 * reports whether that application was built debuggable.
 */
package com.briretec.client.ahstorage;

import android.app.Application;
import android.content.pm.ApplicationInfo;

public class AHBaseStorage {

    Application application;

    public Application getApplication() {
        if (isInited()) {
            return application;
        }else {
            return null;
        }
    }

    public void init(Application app) {
        // Only the first non-null app is kept and later calls are ignored; passing null leaves it
        // uninitialised, so a later call can still set it.
        if (isInited()) {
            return;
        }

        application = app;
    }

    public boolean isInited() {
        return application != null;
    }

    public static AHBaseStorage getInstance() {
        return Holder.sInstance;
    }

    public Boolean isDebug() {
        if (getApplication() != null) {
            try {
                return (getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            }catch (Exception e) {
                // do nothing
            }
        }
        return false;
    }

    public static class Holder {
        private static AHBaseStorage sInstance = new AHBaseStorage();

        private Holder() {
        }
    }

}
