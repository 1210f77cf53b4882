/*
 * Reads and changes screen brightness: the system brightness mode and level through
 * Settings.System, and the brightness of one Activity window. Setting a window level first turns
 * off automatic mode, then writes the window attribute.
 */
package app.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

public class BrightnessUtil {

    //设置屏幕亮度
    public static void setWindowBrightness(Activity activity, int progress) {

        if (isAutoBrightness(activity)) {//若为自动调节,切换为手动调节
            setAutoBrightnessMode(activity, false);
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // progress is scaled from the 0–255 range to 0–1; e.g. 128 gives about 0.502.
        float f = Float.valueOf(progress) * (1.0f / 255.0f);
        layoutParams.screenBrightness = f;
        window.setAttributes(layoutParams);
    }
    /**
     * Writes SCREEN_BRIGHTNESS_MODE as 1 for automatic or 0 for manual and returns putInt's
     * result; any failure is rethrown unchecked.
     */
    public static boolean setAutoBrightnessMode(Context context, boolean auto) {
        try {
            return com.alibaba.wireless.security.aopsdk.replace.android.provider.Settings.System.putInt(context.getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE
                    , auto ? 1 : 0);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    //获取当前系统级别的屏幕亮度
    public static int getBrightness(Context context) throws Throwable {
        // Stays 0 if the setting cannot be read.
        int nowBrightness = 0;
        ContentResolver resolver = context.getContentResolver();
        try {
            nowBrightness = com.alibaba.wireless.security.aopsdk.replace.android.provider.Settings.System.getInt(resolver, android.provider.Settings.System.SCREEN_BRIGHTNESS);//屏幕默认亮度
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nowBrightness;
    }

    /**
     * 判断屏幕是否是自动调节亮度模式
     *
     * @param context Context
     * @return 是否为自动调节
     */
    public static boolean isAutoBrightness(Context context) {
        // False is returned when the mode setting is missing; other throwables are rethrown.
        boolean automicBrightness = false;
        ContentResolver aContentResolver = context.getContentResolver();
        try {
            automicBrightness = com.alibaba.wireless.security.aopsdk.replace.android.provider.Settings.System.getInt(aContentResolver,
                    android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE) == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
        return automicBrightness;
    }

    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
