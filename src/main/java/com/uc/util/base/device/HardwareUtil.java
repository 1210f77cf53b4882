/*
 * Gathers device and display facts for the app: screen diagonal in inches, refresh rate, OS
 * release strings, a notch (cutout) check, root hints, the local IPv4 address and a reflective
 * view layer-type setter. The diagonal, the notch answer and the release-version check are
 * computed once and cached in static fields, so later calls return the first answer. Methods that
 * touch the display or resources take the context from UtilsContext, which must be initialized
 * first. Identifier lookups go to CpuUtil, IMEIUtil and DeviceUtil, and failures from display and
 * build calls are rethrown unchecked through sneakyThrow.
 */
package com.uc.util.base.device;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.wireless.security.aopsdk.replace.android.os.Build;
import com.alibaba.wireless.security.aopsdk.replace.android.view.Display;
import com.uc.util.base.assistant.ExceptionHandler;
import com.uc.util.base.config.UtilsContext;
import com.uc.util.base.log.Log;
import com.uc.util.base.reflect.ReflectionHelper;
import com.uc.util.base.system.SystemProperties;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class HardwareUtil {

    private static final boolean DEBUG = false;
    private static final String TAG = "HardwareUtil";

    public static final int LAYER_TYPE_NONE = 0x00000000;
    public static final int LAYER_TYPE_SOFTWARE = 0x00000001;
    public static final int LAYER_TYPE_HARDWARE = 0x00000002;

    /**
     * Public, mutable pixel sizes; the methods here only read them, so they stay 0 until a caller
     * assigns them, and getDeviceHeight, getDeviceWidth and getScreenOrientation all derive from
     * them.
     */
    public static int screenWidth;
    public static int screenHeight;

    public static int windowWidth;
    public static int windowHeight;

    public static float density = 1.0f;

    /**
     * Diagonal in inches; valid only once sHasInitDeviceSize is true.
     */
    private static double sDeviceSize;
    private static boolean sHasInitDeviceSize = false; // 是否计算过sDeviceSize
    /**
     * Null means not probed yet; isCutoutPhone fills it once and then keeps that answer.
     */
    private static Boolean sIsCutoutPhone = null;//是否是刘海屏幕

    /**
     * Largest gap in inches allowed between the two diagonal estimates before the density-based
     * estimate is preferred.
     */
    private static final double COMPUTE_SCREENSIZE_DIFF_LIMIT = 0.5;

    private static final String DEF_ROM_VERSION_CODE = "2.2.2";
    private static final String DEF_ROM_RELEASE = "8";

    /**
     * Cache pair for isRomMainVersionAtLeast4: the result starts true and can only be flipped to
     * false, and the flag stops the release string from being parsed again.
     */
    private static boolean sHasCheckedIsRomMainVersionAtLeast4 = false;

    private static boolean sIsRomMainVersionAtLeast4 = true;
    private static final int AC_LOWEST_ROM_RELEASE = 14;
    private static final int AC_LOWEST_ROM_VERSION_CODE = 4;

    /**
     * Picks the larger stored dimension, so the result ignores orientation: 1080x1920 and
     * 1920x1080 both give 1920.
     */
    public static int getDeviceHeight() {
        return screenWidth <= screenHeight ? screenHeight : screenWidth;
    }

    /**
     * Picks the smaller stored dimension, 1080 in the same example.
     */
    public static int getDeviceWidth() {
        return screenWidth >= screenHeight ? screenHeight : screenWidth;
    }

    public static String getCpuArch() {
        return CpuUtil.getCpuArch();
    }

    /**
     * Computed once per process and cached; if the app context is null the cache stays unset and
     * the current value of sDeviceSize, 0 at first, is returned.
     */
    public static double getDeviceSize() {
        try {
            UtilsContext.checkIfContextInitialized();
            if (!sHasInitDeviceSize && (UtilsContext.getAppContext() != null)) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                android.view.Display display = ((WindowManager) UtilsContext.getAppContext().getSystemService(
                        Context.WINDOW_SERVICE)).getDefaultDisplay();
                Display.getMetrics(display, displayMetrics);

                // Both pixel sizes are snapped through guessSolutionValue before either estimate
                // is formed.
                int width = guessSolutionValue(
                        com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics.getwidthPixels(displayMetrics));
                int height = guessSolutionValue(
                        com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics.getheightPixels(displayMetrics));
                float density = displayMetrics.densityDpi;
                float dpiX = displayMetrics.xdpi;
                float dpiY = displayMetrics.ydpi;
                double size1 = 0.0d;// by density algorithm
                double size2 = 0.0d;// by dpi algorithm
                // A zero densityDpi or dpi value leaves its estimate at 0, which then usually
                // differs from the other by more than the limit.
                if (density != 0) {
                    size1 = Math.sqrt(width * width + height * height) / density;
                }
                if (dpiX != 0 && dpiY != 0) {
                    size2 = Math.sqrt((double) (width / dpiX) * (width / dpiX) + (double) (height / dpiY) * (height / dpiY));
                }
                // For 1080x1920, densityDpi 480 and xdpi/ydpi 440, size1 = 2202.9 / 480 ≈ 4.59 and
                // size2 = sqrt(2.45² + 4.36²) ≈ 5.01; the gap 0.42 is within 0.5, so 5.01 is kept.
                sDeviceSize = Math.abs(size2 - size1) > COMPUTE_SCREENSIZE_DIFF_LIMIT ? size1 : size2;
                sHasInitDeviceSize = true;
                Log.i(TAG, "Robin_getDeviceSize(): " + sDeviceSize + " inches");
            }
            return sDeviceSize;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Any pixel value from 1180 to 1280 inclusive is treated as 1280, so 1200 becomes 1280 while
     * 1080 or 1920 pass through unchanged.
     */
    private static int guessSolutionValue(int value) {
        if (value >= 1180 && value <= 1280) {
            return 1280;
        }
        return value;
    }

    public static String getIMEI() {
        return IMEIUtil.getIMEI();
    }

    /**
     * Walks interfaces and their addresses in enumeration order and returns the first non-loopback
     * address that InetAddressUtils.isIPv4Address accepts; null if none is found.
     */
    public static String getIp() throws Exception {
        try {
            for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                 interfaces != null && interfaces.hasMoreElements(); ) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (networkInterface != null) {
                    for (Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                         addresses != null && addresses.hasMoreElements(); ) {
                        InetAddress address = addresses.nextElement();
                        if (address != null && !address.isLoopbackAddress()) {
                            String ip = address.getHostAddress();
                            if (InetAddressUtils.isIPv4Address(ip)) {
                                return ip;
                            }
                        }
                    }
                }
            }
        } catch (SocketException e) {
            // A SocketException is reported, not rethrown, so the caller then gets null.
            ExceptionHandler.processFatalException(e);
        }
        return null;
    }

    public static String getMacAddress() {
        return DeviceUtil.getMacAddress();
    }

    public static float getRefreshRate() {
        android.view.Display display = ((WindowManager) UtilsContext.getAppContext().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        float refreshRate = display.getRefreshRate();
        // A reported rate within 0.1 of zero is treated as unknown and replaced by 60.
        if (Math.abs(refreshRate - 0.0f) < 0.1f) {
            refreshRate = 60.f;
        }
        return refreshRate;
    }

    /**
     * Only the first character of the release is checked: for "4.4" it is 4, and
     * DEF_ROM_VERSION_CODE is returned only if isRomMainVersionAtLeast4 says the full major number
     * is below 4; otherwise the release itself, or "" when it is null.
     */
    public static String getRomInfo() {
        try {
            String release = Build.VERSION.getRELEASE();
            final int t1 = 4;
            if (null != release && 0 < release.length()) {
                int version = Character.getNumericValue(release.trim().charAt(0));
                if (version >= t1 && !isRomMainVersionAtLeast4()) {
                    return DEF_ROM_VERSION_CODE;
                }
            }
            return (null == release) ? "" : release;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Returns SDK_INT as text, or DEF_ROM_RELEASE when the release's major number is below 4.
     */
    public static String getRomVersionCode() {
        int code = android.os.Build.VERSION.SDK_INT;
        if (!isRomMainVersionAtLeast4()) {
            return DEF_ROM_RELEASE;
        }
        return String.valueOf(code);
    }

    /**
     * Equal width and height count as portrait; only a strictly wider screen is landscape.
     */
    public static int getScreenOrientation() {
        return screenHeight < screenWidth ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Returns the smaller pixel dimension, so the value is the short side whatever the rotation.
     */
    private static int getWindowWidth(Context c) {
        try {
            WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            android.view.Display display = wm.getDefaultDisplay();
            Display.getMetrics(display, dm);
            return Math.min(com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics.getwidthPixels(dm),
                    com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics.getheightPixels(dm));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * True if an su binary exists at either of the two checked paths.
     */
    public static boolean hasRoot() {
        if (new File("system/bin/su").exists()) {
            return true;
        }
        if (new File("system/xbin/su").exists()) {
            return true;
        }
        return false;
    }

    /**
     * @return 是否是刘海屏幕
     */
    public synchronized static boolean isCutoutPhone() {
        // Runs the vendor probes in order and stops at the first that reports a notch; the method
        // is synchronized so the probes run once and the cached answer is shared.
        if (sIsCutoutPhone == null) {
            sIsCutoutPhone = false;
            UtilsContext.checkIfContextInitialized();
            if (!sIsCutoutPhone) {
                sIsCutoutPhone = isOppoCutoutPhone();
            }
            if (!sIsCutoutPhone) {
                sIsCutoutPhone = isHuaweiCutoutPhone(UtilsContext.getAppContext());
            }
            if (!sIsCutoutPhone) {
                sIsCutoutPhone = isVivoCutoutPhone(UtilsContext.getAppContext());
            }
            if (!sIsCutoutPhone) {
                sIsCutoutPhone = isXiaomiCutoutPhone();
            }
            if (!sIsCutoutPhone) {
                sIsCutoutPhone = isTCLCutoutPhone();
            }
        }
        return sIsCutoutPhone;
    }

    /**
     * Calls a static no-argument method by reflection through the app class loader; any
     * non-Boolean result counts as no notch.
     */
    private static boolean isHuaweiCutoutPhone(Context context) {
        boolean hua = false;
        String className = "com.huawei.android.util.HwNotchSizeUtil";
        if ((context != null) && (null != context.getClassLoader())) {
            Object temp = ReflectionHelper.invokeStaticMethod(context.getClassLoader(), className, "hasNotchInScreen", null, null);
            if (temp instanceof Boolean) {
                hua = (Boolean) temp;
            }
        }
        return hua;
    }

    /**
     * Answered by whether the package manager lists the given system feature.
     */
    private static boolean isOppoCutoutPhone() {
        return UtilsContext.getAppContext().getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * Parses the leading digits of the release as the major number: "10" gives 1 then 1*10+0 = 10,
     * true; "2.3" stops at '.' with 2, false.
     */
    public static boolean isRomMainVersionAtLeast4() {
        try {
            if (sHasCheckedIsRomMainVersionAtLeast4) {
                return sIsRomMainVersionAtLeast4;
            }
            String rom = Build.VERSION.getRELEASE().trim();
            int romMajor = Character.getNumericValue(rom.charAt(0));
            for (int i = 1; Character.isDigit(rom.charAt(0)) && i < rom.length() && Character.isDigit(rom.charAt(i)); i++) {
                romMajor = romMajor * 10 + Character.getNumericValue(rom.charAt(i));
            }
            boolean ret = romMajor >= AC_LOWEST_ROM_VERSION_CODE;
            // Only a failing check writes the result, because the default is already true.
            if (!ret) {
                sIsRomMainVersionAtLeast4 = false;
            }
            sHasCheckedIsRomMainVersionAtLeast4 = true;

            return sIsRomMainVersionAtLeast4;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Looks up a framework bool resource; an identifier of 0 means it is absent and the answer
     * stays false, and any exception is swallowed with the same result.
     */
    private static boolean isTCLCutoutPhone() {
        boolean bRet = false;
        try {
            Context context = UtilsContext.getAppContext();
            int isHaveNotchAidIs = context.getResources().getIdentifier("config_notch_screen", "bool", "android");
            if (isHaveNotchAidIs > 0) {
                bRet = context.getResources().getBoolean(isHaveNotchAidIs);
            }
        } catch (Throwable throwable) {
        }

        return bRet;
    }

    /**
     * Same reflective pattern as the previous probe, passing the fixed int argument shown; a
     * non-Boolean result counts as no notch.
     */
    private static boolean isVivoCutoutPhone(Context context) {
        boolean vivo = false;
        String className = "android.util.FtFeature";
        if ((context != null) && (null != context.getClassLoader())) {
            Object temp = ReflectionHelper.invokeStaticMethod(context.getClassLoader(), className, "isFeatureSupport", new Class[]{int.class}, new Object[]{0x00000020});
            if (temp instanceof Boolean) {
                vivo = (Boolean) temp;
            }
        }
        return vivo;
    }

    private static boolean isXiaomiCutoutPhone() {
        // True only when the system property reads exactly 1, with 0 as the default.
        return (SystemProperties.get("ro.miui.notch", 0) == 1);
    }

    /**
     * 设置view的graph layer type
     *
     * @param view          目标view
     * @param layerTypeFlag 0: LAYER_TYPE_NONE; 1: LAYER_TYPE_SOFTWARE; 2: LAYER_TYPE_HARDWARE;
     */
    public static void setLayerType(View view, int layerTypeFlag) {
        // Maps the local flag to View's constant of the same name read by reflection, then calls
        // setLayerType with a null Paint.
        try {
            Integer intLayerType = null;
            switch (layerTypeFlag) {
                case LAYER_TYPE_NONE:
                    intLayerType = ReflectionHelper.getIntFileValueFromClass(View.class, "LAYER_TYPE_NONE");
                    break;
                case LAYER_TYPE_SOFTWARE:
                    intLayerType = ReflectionHelper.getIntFileValueFromClass(View.class, "LAYER_TYPE_SOFTWARE");
                    break;
                case LAYER_TYPE_HARDWARE:
                    intLayerType = ReflectionHelper.getIntFileValueFromClass(View.class, "LAYER_TYPE_HARDWARE");
                    break;
                default:
                    // Thrown inside the try, so an unsupported flag is caught below and sent to
                    // processFatalException rather than reaching the caller.
                    throw new RuntimeException("unsupported layer type");
            }
            // -1 from the reflective read is the signal to skip the call.
            if (-1 == intLayerType) {
                return;
            }
            Method method = View.class.getMethod("setLayerType", int.class, Paint.class);
            method.invoke(view, intLayerType, null);
        } catch (Exception e) {
            ExceptionHandler.processFatalException(e);
        }
    }

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
