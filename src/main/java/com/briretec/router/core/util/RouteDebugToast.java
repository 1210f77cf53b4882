/*
 * Shows route toasts only when GlobalConfig reports debug mode, and drops empty messages. Each
 * toast is posted to the UI thread using the application context, so callers on any thread, such
 * as RouteCheckUtil's background check, can use it.
 */
package com.briretec.router.core.util;

import android.text.TextUtils;
import android.widget.Toast;

import com.taobao.selvodor.GlobalConfig;

/**
 * Debug模式下的toast，用于调试
 */
public class RouteDebugToast {
    private RouteDebugToast() {
    }

    private static void show(final String msg, final int duration) {
        if (!GlobalConfig.isDebug()) {
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        MainHandler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GlobalConfig.getApplication(), msg, duration).show();
            }
        });
    }

    public static void showLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    public static void showShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }
}
