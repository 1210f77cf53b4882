/*
 * Detects the device vendor from system data. One check reads a system property through
 * reflection, and the other compares the brand and manufacturer strings. Both methods are static
 * and keep no state between calls.
 */
package com.bytedance.ads.convert.flat.device;

import android.text.TextUtils;

import com.alibaba.wireless.security.aopsdk.replace.android.os.Build;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

public class BrandUtils {
    private static final AtomicBoolean hitDebugFlatLoaded = new AtomicBoolean(false);
    public static final int NONE = 0;

    /**
     * Test if it is EMUI
     *
     * @return true if it is EMUI
     */
    public static boolean isEmui() {
        // SystemProperties is not public API, so it is reached by reflection. Any failure, such as
        // the class or method being absent, is caught and yields false, as does a missing or empty
        // property.
        try {
            Class              c           = Class.forName("android.os.SystemProperties");
            Method             declaredGet = c.getDeclaredMethod("get", String.class);
            Object             object      = declaredGet.invoke(c, "ro.build.version.emui");
            String             version     = (String) object;
            return !TextUtils.isEmpty(version);
        } catch (Exception ignore) {
            ignore.getMessage();
        }
        return false;
    }

    /**
     * Test if it is HONOR
     *
     * @return true if it is HONOR
     */
    public static boolean isHonor() throws Throwable {
        String brand = Build.getBRAND();
        // Lower-casing before startsWith makes the prefix test case-insensitive. A null or empty
        // brand falls through to the manufacturer check.
        if (!TextUtils.isEmpty(brand) && brand.toLowerCase().startsWith("honor")) {
            return true;
        } else {
            String manufacturer = Build.getMANUFACTURER();
            if (!TextUtils.isEmpty(manufacturer) && manufacturer.toLowerCase().startsWith("honor")) {
                return true;
            }
            return "HONOR".equalsIgnoreCase(manufacturer);
        }
    }
}
