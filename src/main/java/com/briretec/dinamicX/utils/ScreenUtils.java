/*
 * Converts between dp and pixels and reports screen sizes, using a Context stored by init that
 * must be set first, since most methods read it directly or through getDensity. Density and the
 * short screen side are cached in static fields after their first read, with -1 meaning not yet
 * read. getScreenHeight queries the display on every call. getScreenHeight and getScreenWidth
 * catch Throwable and rethrow it unchanged through sneakyThrow, whereas getDisplayMetrics declares
 * it.
 */
package com.briretec.dinamicX.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.alibaba.wireless.security.aopsdk.replace.android.view.Display;

import java.text.DecimalFormat;

/**
 * Define the AHDx{@link ScreenUtils}
 *
 */
public class ScreenUtils {

    private static final String TAG = "AHDxScreenUtils";

    /**
     * Any negative value means density has not been read yet, so getDensity loads it on first use;
     * nothing in this class refreshes it afterwards.
     */
    private static float DENSITY = -1;

    private static Context context;
    private static WindowManager windowManager;
    /**
     * Shorter side of the screen in pixels, -1 until getScreenWidth first runs; nothing in this
     * class resets it.
     */
    private static int WIDTH_SCREEN = -1;

    public static int dp2px(float dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 1.5dp at
        // density 3 gives 4.5 + 0.5 = 5.0, so 5px.
        return (int) (dp * getDensity() + 0.5f);
    }

    public static float getDensity() {
        if (DENSITY < 0) {
            // Throws NullPointerException if init has not supplied a context yet.
            DENSITY = context.getResources().getDisplayMetrics().density;
        }
        return DENSITY;
    }

    public static DisplayMetrics getDisplayMetrics() throws Throwable {
        final DisplayMetrics dm = new DisplayMetrics();
        Display.getMetrics(getWindowManager().getDefaultDisplay(), dm);
        return dm;
    }

    public static int getScreenHeight() {
        try {
            // Takes a fresh WindowManager and new metrics on each call instead of a cached value.
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            Display.getMetrics(wm.getDefaultDisplay(), outMetrics);
            return com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics.getheightPixels(outMetrics);
        } catch (Throwable thrown) {
            // The throw keyword only satisfies the compiler; sneakyThrow itself throws before
            // returning.
            throw sneakyThrow(thrown);
        }
    }

    public static int getScreenWidth() {
        try {
            if (WIDTH_SCREEN < 0) {
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                // The smaller of width and height is the short side in either orientation: 1080 x
                // 2340 gives 1080 in portrait and landscape alike.
                WIDTH_SCREEN = Math.min(com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics.getwidthPixels(displayMetrics),
                        com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics.getheightPixels(displayMetrics));
            }
            return WIDTH_SCREEN;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static int getStatusBarHeightNp() {
        Resources resources = Resources.getSystem();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = resources.getDimensionPixelSize(resourceId);
        // The system dimension is in pixels, so it is converted to dp; 72px at density 3 becomes
        // 24.
        return px2dp(statusBarHeight);
    }

    /**
     * Fetched once and reused; only getDisplayMetrics goes through this cache.
     */
    private static WindowManager getWindowManager() {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    public static void init(Context ctx) {
        context = ctx;
    }

    public static String onePixel2Dp() {
        try {
            // Any exception here, such as a missing context, is logged and the method falls back
            // to "0.5".
            float density = context.getResources().getDisplayMetrics().density;
            // 1px 换算为 dp
            int oneDpToPixel = Math.round(10 / density);
            // 前面扩大了10倍，所以这里需要再变小缩小10倍
            if (oneDpToPixel >= 10) {
                // Ten or more tenths means one pixel is at least 1dp, as at density 1 (10) or 0.75
                // (13), so the result is capped at "1".
                return "1";
            } else {
                DecimalFormat decimalFormat = new DecimalFormat("0.0");
                // Density 3 gives round(3.33) = 3, formatted as "0.3"; density 2 gives "0.5".
                return decimalFormat.format((double) oneDpToPixel / 10);
            }
        } catch (Exception e) {
            Log.e(TAG, "onePixel2Dp error: " + e.getMessage());
        }
        return "0.5";
    }

    public static int px2dp(float pxValue) {
        // Same half-up rounding as dp2px, in the other direction: 100px at density 3 is 33.33 +
        // 0.5, truncated to 33.
        return (int) (pxValue / getDensity() + 0.5f);
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
