package com.briretec.client.uitils;

import android.content.Context;

import com.alibaba.wireless.security.open.SecurityGuardManager;

/**
 * Reads the keys packaged in SecurityGuard's static data store.
 */
public class SecurityGuardUtil {
    private SecurityGuardUtil() {
    }

    /** The value stored under key, or null when the store has none or cannot be read. */
    public static String getExtraData(Context context, String key) {
        try {
            SecurityGuardManager manager = SecurityGuardManager.getInstance(context);
            return manager == null ? null : manager.getStaticDataStoreComp().getExtraData(key);
        } catch (Throwable e) {
            return null;
        }
    }
}
