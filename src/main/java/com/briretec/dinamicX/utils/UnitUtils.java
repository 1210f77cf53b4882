/*
 * Scales lengths designed for a 750-unit-wide layout to the device's pixel width. The width is
 * read once into a static cache and reused by every later call, whatever Context is passed, until
 * forceResetScreenSize sets it back to -1.
 */
package com.briretec.dinamicX.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.alibaba.wireless.security.aopsdk.replace.android.view.Display;

/**
 * Define the AHDx{@link UnitUtils}
 *
 */

public class UnitUtils {

    private static final int WIDTH_REFER = 750;

    private static int sScreenWidth = -1;

    public static void forceResetScreenSize() {
        sScreenWidth = -1;
    }

    public static int getScreenWidth(Context context) {
        try {
            if (sScreenWidth < 0) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

                if (windowManager == null) {
                    // Without a WindowManager the width comes from the context's resource metrics
                    // instead of the default display, and is cached the same way.
                    sScreenWidth = com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics.getwidthPixels(context.getResources()
                            .getDisplayMetrics());
                    return sScreenWidth;
                }
                Display.getMetrics(windowManager.getDefaultDisplay(), displayMetrics);
                sScreenWidth = com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics.getwidthPixels(displayMetrics);
            }
            return sScreenWidth;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static int px2adapterPx(Context context, int px) {
        // Screen width times the design fraction, truncated: on a 1080px screen, 75 units is 1080
        // * 0.1 = 108px.
        return (int) (getScreenWidth(context) * (px / (float) WIDTH_REFER));
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
