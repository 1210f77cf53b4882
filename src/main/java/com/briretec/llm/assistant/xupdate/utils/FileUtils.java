package com.briretec.llm.assistant.xupdate.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/** File helpers of the update library. */
public final class FileUtils {
    private FileUtils() {
    }

    /** The app's cache directory (external if mounted, else internal) plus the given folder, created. */
    public static String getCacheDir(Context context, String uniqueName) {
        File base = context.getExternalCacheDir();
        if (base == null) base = context.getCacheDir();
        File dir = new File(base, uniqueName);
        if (!dir.exists()) dir.mkdirs();
        return dir.getPath();
    }

    public static boolean isFileExists(String filePath) {
        return !TextUtils.isEmpty(filePath) && new File(filePath).exists();
    }
}
