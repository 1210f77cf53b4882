/*
 * Checks whether runtime permissions are already granted, returning true only when every requested
 * one is. PermissionType holds integer ids for permission groups plus a source-only annotation.
 */
package com.taobao.selvodor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PermissionUtils {

    /**
     * 权限类型
     */
    public interface PermissionType {
        int CAMERA = 0x0001;
        int LOCATION = 0x0002;
        int WRITE_AND_READ = 0x0003;
        int AUDIO = 0x0004;

        /**
         * Retained only in source, so it has no effect at runtime.
         */
        @Retention(RetentionPolicy.SOURCE)
        @interface Type {
        }
    }

    /**
     * Stops at the first permission not granted and returns false. With no permissions passed, the
     * loop is skipped and the result is true.
     */
    public static boolean checkPermission(Activity activity, String... permission) {
        boolean granted = false;
        for (String per : permission) {
            if (ContextCompat.checkSelfPermission(activity, per) != PackageManager.PERMISSION_GRANTED) {
                return granted;
            }
        }
        granted = true;
        return granted;
    }

    /**
     * Same check for any Context; an Activity argument binds to the overload above, which behaves
     * identically.
     */
    public static boolean checkPermission(Context context, String... permission) {
        boolean granted = false;
        for (String per : permission) {
            if (ContextCompat.checkSelfPermission(context, per) != PackageManager.PERMISSION_GRANTED) {
                return granted;
            }
        }
        granted = true;
        return granted;
    }
}
