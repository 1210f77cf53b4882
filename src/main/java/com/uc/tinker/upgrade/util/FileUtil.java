/*
 * Copies a named asset into a file and turns every failure into an IOException that carries the
 * asset name.
 */
package com.uc.tinker.upgrade.util;

import android.content.Context;

import com.tencent.tinker.lib.util.TinkerLog;
import com.uc.util.base.io.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    private static final String TAG = "Tinker.FileUtil";

    /**
     * 复制 asset 下面的补丁文件到 files 目录
     * @param context Application Context
     * @param assetName patch文件名
     * @param outFile patch输出文件
     * @throws IOException
     */
    public static void extractFromAsset(Context context, String assetName, File outFile) throws IOException {
        InputStream is = null;
        FileOutputStream os = null;
        try {
            is = context.getAssets().open(assetName);
            os = new FileOutputStream(outFile);
            IoUtils.copy(is, os);
            // The IOException thrown here is caught by the catch block below and rewrapped, so
            // callers see "unzip ... exception." with this one as its cause.
            if (!outFile.exists()) {
                throw new IOException("patchFile "+assetName+" not exist.");
            }
        } catch (Exception e) {
            TinkerLog.printErrStackTrace(TAG, e, "decompress patch file fail.");
            throw new IOException("unzip "+assetName+" exception." ,e);
        } finally {
            // Both streams are closed on success and on failure; either may still be null if
            // opening failed.
            IoUtils.safeClose(is);
            IoUtils.safeClose(os);
        }
    }
}
