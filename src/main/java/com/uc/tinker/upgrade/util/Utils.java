package com.uc.tinker.upgrade.util;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.tencent.tinker.loader.shareutil.ShareConstants;

import java.io.File;

/** Helpers for the patch reporters and TinkerManager. */
public class Utils {
    /** patchCheck code: too little free space to apply a patch. */
    public static final int ERROR_PATCH_NO_SPACE = -21;
    /** patchCheck code: too little heap to apply a patch (in MB). */
    public static final int ERROR_PATCH_LOW_MEMORY = -22;
    private static final int MIN_MEMORY_MB = 45;
    private static final String TINKER_ID_PREFIX = "tinker_id_";

    /** The deploy version shown for a tinker id: the id without its "tinker_id_" prefix. */
    public static String formatDv(String tinkerId) {
        if (tinkerId == null) {
            return "";
        }
        return tinkerId.startsWith(TINKER_ID_PREFIX) ? tinkerId.substring(TINKER_ID_PREFIX.length()) : tinkerId;
    }

    /** Whether the device can apply a patch now: free data space and heap (maxMemory in MB). */
    public static int checkForPatchRecover(long roomSize, int maxMemory) {
        File dataDir = Environment.getDataDirectory();
        long available = dataDir == null ? 0 : new StatFs(dataDir.getPath()).getAvailableBytes();
        if (available < roomSize) {
            return ERROR_PATCH_NO_SPACE;
        }
        if (maxMemory < MIN_MEMORY_MB) {
            return ERROR_PATCH_LOW_MEMORY;
        }
        return ShareConstants.ERROR_PATCH_OK;
    }

    public static String getExceptionSimpleString(Throwable e) {
        return e == null ? "" : e.getClass().getName() + ": " + e.getMessage();
    }

    /** The stack of the innermost cause. */
    public static String getExceptionCauseString(Throwable e) {
        Throwable cause = e;
        while (cause != null && cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        return Log.getStackTraceString(cause);
    }

    /** TinkerPatchDownloader saves a patch as "name@version.apk"; this gives the version back. */
    public static String getPatchVersionFromPath(String path) {
        if (path == null) {
            return "";
        }
        int at = path.lastIndexOf('@');
        int end = path.endsWith(".apk") ? path.length() - 4 : path.length();
        return at < 0 || at + 1 > end ? "" : path.substring(at + 1, end);
    }
}
