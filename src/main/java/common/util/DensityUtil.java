/*
 * Converts dp to pixels by multiplying by the display density. Every int variant rounds through
 * dp2px except dpToPxRounded, which uses Math.round.
 */
package common.util;

import android.content.Context;

/**
 * dp to pixel conversions for the reader's views, under the names its files call.
 */
public class DensityUtil {

    public static float dp2pxF(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 and then truncating rounds half up for positive values: at density 2.75, 3 dp
        // is 8.25 px, which becomes 8.75 and then 8.
        return (int) (dp2pxF(context, dp) + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPxRounded(Context context, float dp) {
        // This gives a different result from dp2px for negative values: -1.6 px becomes -2 here
        // but (int)(-1.1) = -1 there.
        return Math.round(dp2pxF(context, dp));
    }

    public static float dp2pxRadius(Context context, float dp) {
        return dp2pxF(context, dp);
    }
}
