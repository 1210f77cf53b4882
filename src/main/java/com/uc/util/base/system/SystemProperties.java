/*
 * Reads Android system properties through the hidden android.os.SystemProperties class. The class
 * is cached once, each typed get looks up the matching static method and invokes it with a null
 * receiver, and any failure returns the caller's default.
 */
package com.uc.util.base.system;

public final class SystemProperties {
    private static Class systemProperties = null;

    /**
     * A failed Class.forName throws and leaves the field null, so the next call retries.
     */
    private static Class ensureClassInited() throws Exception {
        if (systemProperties == null) {
            systemProperties = Class.forName("android.os.SystemProperties");
        }
        return systemProperties;
    }

    public static String get(String key) {
        return get(key, "");
    }

    public static String get(String key, String defaultValue) {
        try {
            ensureClassInited();
            // Only the class is cached; the method is looked up again on every call.
            return (String) systemProperties.getMethod("get", new Class[]{String.class, String.class}).invoke(null, new Object[]{key, defaultValue});
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static boolean get(String key, boolean defaultValue) {
        try {
            ensureClassInited();
            return ((Boolean) systemProperties.getMethod("getBoolean", new Class[]{String.class, Boolean.TYPE}).invoke(null, new Object[]{key, Boolean.valueOf(defaultValue)})).booleanValue();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int get(String key, int defaultValue) {
        try {
            ensureClassInited();
            return ((Integer) systemProperties.getMethod("getInt", new Class[]{String.class, Integer.TYPE}).invoke(null, new Object[]{key, Integer.valueOf(defaultValue)})).intValue();
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
