/*
 * A single Handler on the main looper, created when the class loads. runOnUiThread runs the task
 * at once when called on the main thread and otherwise posts it there.
 */
package com.briretec.dinamicX.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * The main thread's handler.
 */
public class MainHandler extends Handler {
    private static final MainHandler INSTANCE = new MainHandler();

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static MainHandler getInstance() {
        return INSTANCE;
    }

    public static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnUiThread(Runnable runnable) {
        if (isUiThread()) {
            // Runs synchronously, so on the main thread the task finishes before runOnUiThread
            // returns.
            runnable.run();
        } else {
            INSTANCE.post(runnable);
        }
    }
}
