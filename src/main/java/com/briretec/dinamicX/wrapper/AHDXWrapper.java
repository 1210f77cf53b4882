/*
 * Keeps one instance for the whole process, created on first use, whose init passes the
 * Application on to AHDXWrapperInner's instance, where the setup happens.
 */
package com.briretec.dinamicX.wrapper;

import android.app.Application;

public class AHDXWrapper {
    public static class InnerSingletonInstance {
        static final AHDXWrapper instance = new AHDXWrapper();

        private InnerSingletonInstance() {
        }
    }

    public static AHDXWrapper getInstance() {
        return AHDXWrapper.InnerSingletonInstance.instance;
    }

    public void init(Application application) {
        AHDXWrapperInner.getInstance().init(application);
    }

}
