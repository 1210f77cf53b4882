/*
 * Decides whether a path lies on external storage by matching the literal "/sdcard/" prefix, the
 * storage root, or only the root's top-level directory. The root and its two split parts are
 * cached in static fields, first by the static initializer and later by any call made while the
 * root is still unknown. The getters return these cached values, which stay null if the root could
 * not be read.
 */
package com.uc.util.base.system;

import java.io.File;

public class SdcardPathHelper {
    private static final String PREFIX = "/sdcard/";
    private static String mSDCardPath;
    private static String mSDCardPathFirst;
    private static String mSDCardPathSecond;

    static {
        // Runs at class load so the getters have values before any caller checks a path.
        checkIsSdcardPath("");
    }

    public static boolean checkIsSdcardPath(String path) {
        String trimmedPath;
        if (path == null) {
            return false;
        }
        trimmedPath = path.trim();
        if (trimmedPath.startsWith(PREFIX)) {
            return true;
        }
        // A failed lookup leaves the field null, so later calls retry.
        if (mSDCardPath == null) {
            File externalStorageDirectory;
            try {
                externalStorageDirectory = com.alibaba.wireless.security.aopsdk.replace.android.os.Environment.getExternalStorageDirectory();
            } catch (Throwable e) {
                externalStorageDirectory = null;
            }
            String absolutePath = externalStorageDirectory != null ? externalStorageDirectory.getAbsolutePath() : null;
            if (absolutePath != null) {
                absolutePath = absolutePath.trim();
            }
            if (absolutePath != null) {
                if (absolutePath.length() > 0) {
                    // The trailing separator keeps prefix matches from hitting siblings like
                    // "/storage/emulated/01".
                    if (absolutePath.endsWith(File.separator)) {
                        mSDCardPath = absolutePath;
                    } else {
                        mSDCardPath = absolutePath + File.separator;
                    }
                    // For root "/storage/emulated/0/", the search in "storage/emulated/0/" finds
                    // index 7, giving first "/storage/" and second "/emulated/0/".
                    int indexOf = mSDCardPath.substring(1).indexOf(File.separator);
                    if (indexOf > -1 && indexOf < mSDCardPath.length()) {
                        mSDCardPathFirst = mSDCardPath.substring(0, indexOf + 2);
                        mSDCardPathSecond = mSDCardPath.substring(indexOf + 1);
                    }
                }
            }
        }
        // Since the first part also matches, any path under "/storage/" returns true.
        return (mSDCardPath != null && trimmedPath.startsWith(mSDCardPath))
                || (mSDCardPathFirst != null && trimmedPath.startsWith(mSDCardPathFirst));
    }

    public static String getSDCardPath() {
        return mSDCardPath;
    }

    public static String getSDCardPathFirst() {
        return mSDCardPathFirst;
    }

    public static String getSDCardPathSecond() {
        return mSDCardPathSecond;
    }
}
