package com.briretec.router.core.util;

import android.os.Handler;
import android.os.Looper;

/**
 * The main thread's handler: AHRouter posts the URL opened before init through it, and
 * RouteDebugToast shows its toasts on it.
 */
public final class MainHandler extends Handler {
    private static final MainHandler INSTANCE = new MainHandler();

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static MainHandler getInstance() {
        return INSTANCE;
    }

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            INSTANCE.post(runnable);
        }
    }
}
