package app.reader.sdk.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Status bar colour and light (dark-icon) mode for the reader's screens.
 */
public class StatusBarUtil {

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    /** Dark status-bar icons on a light bar; false where the system can't. */
    public static boolean trySetLightMode(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        setLightMode(activity, light);
        return true;
    }

    public static void setLightMode(Activity activity, boolean light) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }
}
