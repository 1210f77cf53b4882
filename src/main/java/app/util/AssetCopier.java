/*
 * Copies one file or a whole directory tree from the app's assets into a filesystem path,
 * mirroring each asset's relative path under the target. copyAssets normalizes both paths and asks
 * AssetManager.list to tell directories (non-empty listing) from files. It creates directories
 * with ensureDir and recurses into them, and streams each file through writeStreamToFile. An error
 * is printed and skips the rest of the directory being copied at that level of recursion.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 将assets文件夹下的文件复制到SD卡
 */

public class AssetCopier {

    /**
     * 递归复制assets指定目录下的文件（包括文件夹）
     *
     * @param context Context
     * @param oldPath String  原文件路径  如：/aa
     * @param newPath String  复制后路径  如：xx:/bb/cc
     */
    public static void copyAssets(Context context, String oldPath, String newPath) {
        if (TextUtils.isEmpty(newPath)) {
            return;
        }

        // Trailing slashes are dropped so joining with File.separator does not double them; an
        // empty or "/" source means the assets root.
        if (newPath.endsWith("/")) {
            newPath = newPath.substring(0, newPath.length() - 1);
        }

        if (TextUtils.isEmpty(oldPath) || oldPath.equals("/")) {
            oldPath = "";
        } else if (oldPath.endsWith("/")) {
            oldPath = oldPath.substring(0, oldPath.length() - 1);
        }

        AssetManager assetManager = context.getAssets();
        try {
            String[] fileNames = assetManager.list(oldPath);
            if (fileNames.length > 0) {//如果是目录
                for (String fileName : fileNames) {
                    if (!TextUtils.isEmpty(oldPath)) {
                        // Entries come back as bare names, so the parent asset path is prefixed;
                        // at the root the name is used as is.
                        fileName = oldPath + File.separator + fileName;
                    }
                    String[] temStrs = assetManager.list(fileName);
                    if (!TextUtils.isEmpty(fileName) && temStrs.length > 0) {//如果是目录
                        ensureDir(newPath + File.separator + fileName);
                        // The recursion keeps the same newPath because fileName already carries
                        // the full asset path; e.g. source "aa" and target "/x/bb/" put asset
                        // aa/f.txt at /x/bb/aa/f.txt.
                        copyAssets(context, fileName, newPath);
                    } else {//如果是文件
                        InputStream is = assetManager.open(fileName);

                        writeStreamToFile(newPath + File.separator + fileName, is);
                    }
                }
            } else {//如果是文件
                InputStream is = assetManager.open(oldPath);
                writeStreamToFile(newPath + File.separator + oldPath, is);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 检查目录，如果没有则新建
     *
     * @param targetDir String
     */
    public static void ensureDir(String targetDir) {
        File targetFile = new File(targetDir);
        // The condition reduces to "not an existing directory"; mkdirs also creates missing
        // parents.
        if (targetFile.exists() && !targetFile.isDirectory() || !targetFile.exists()) {
            targetFile.mkdirs();
        }
    }


    /**
     * 将输入流写入到本地
     *
     * @param pathName    String 目标路径
     * @param inputStream InputStream
     */
    public static boolean writeStreamToFile(String pathName, InputStream inputStream) throws IOException {

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(pathName);
            byte[] buffer = new byte[0x1010];
            int count = 0;
            while ((count = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
            }
            inputStream.close();
            fos.flush();
            fos.close();
            return true;
        } catch (FileNotFoundException e) {
            // Only a target that cannot be opened returns false; other IOExceptions propagate to
            // the caller.
            e.printStackTrace();
        } finally {
            // Both streams are closed here on every path, so the caller's input stream is consumed
            // and closed even on failure.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
        return false;
    }
}
