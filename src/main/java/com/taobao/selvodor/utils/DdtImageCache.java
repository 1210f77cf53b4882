/*
 * Manages on-disk app data in two ways: it builds root and cache directory paths on external
 * storage or internal files, and it wipes data directories on background threads, then announces
 * the wipe with a local broadcast. Deletion runs through the recursive removeFile, which skips .so
 * files, the division database and the shared_prefs directory; the last two are known only after
 * RemoveDataFile.run has stored their paths in static fields. Separately, a static initializer
 * opens a FileDir named "cache" that readCache, writeCache and deleteCache use by key.
 */
package com.taobao.selvodor.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.wireless.security.aopsdk.replace.android.os.Environment;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.diandian.filecache.FileCache;
import com.taobao.diandian.filecache.FileDir;
import com.taobao.diandian.util.AHLog;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class DdtImageCache {
    private static final String TAG = "DdtImageCache";
    public static final String ACTION_DEL_ALL_IMAGE_CACHE = "com.mellazo.user_delImageCache";
    public static final String CACHE_NAME = "Cache";
    /**
     * Static paths that removeFile refuses to delete; both stay null until a RemoveDataFile runs,
     * and each later run overwrites them, so a RemoveFile started earlier gets no such protection.
     */
    private static String mDivisionDBPath;
    private static String mUserPath;
    /**
     * Keyed byte cache shared by readCache, writeCache and deleteCache; it stays null if neither
     * FileCache lookup in the static initializer returns a directory, and those methods then
     * return null or false.
     */
    private static FileDir persistedCache;
    private static String CACHENAME = "cache";

    public static String getRootPath(Context context) throws Throwable {
        // External storage is used whenever its state is MEDIA_MOUNTED, otherwise the app's
        // internal files directory; for example mounted gives <external>/citic21User/ and
        // unmounted gives <filesDir>/citic21User/.
        if (checkMounted()) {
            return getRootPathOnSdcard();
        } else {
            return getRootPathOnPhone(context);
        }
    }

    public static String getRootPathOnPhone(Context context) {
        return context.getFilesDir().getAbsolutePath() + ROOT_PATH;
    }

    /**
     * 获取缓存文件目录
     */
    public static String getCacheDirPath(Context context) throws Throwable {
        // ROOT_PATH already ends with a separator, so the result has the form
        // <root>/citic21User/Cache/.
        return getRootPath(context) + CACHE_PATH_NAME;
    }

    public static boolean checkCachePath(Context context) {
        File file = context.getExternalCacheDir();
        if(file == null) {
            return false;
        }
        String path = file.getPath();
        // Reports true both when the external cache directory exists and when its path string is
        // empty; a null directory gives false.
        if (TextUtils.isEmpty(path) || new File(path).exists()) {
            return true;
        } else
            return false;
    }

    public static String getRootPathOnSdcard() throws Throwable {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + ROOT_PATH;
    }

    public static void deleteDataFile(Context context) {
        List<File> files = new ArrayList<File>();
        // The parent of the Movies directory is the app's external files root, so that whole tree
        // is queued; each source is checked for null first because external storage may be
        // unavailable.
        if (context.getExternalFilesDir(android.os.Environment.DIRECTORY_MOVIES) != null) {
            files.add(context.getExternalFilesDir(android.os.Environment.DIRECTORY_MOVIES).getParentFile());
        }
        if (checkCachePath(context))
            files.add(context.getExternalCacheDir().getParentFile());
        if (context.getCacheDir() != null)
            files.add(context.getCacheDir());

        // The broadcast flag is true, so listeners hear ACTION_DEL_ALL_IMAGE_CACHE once the thread
        // has walked the list, whatever was actually removed.
        RemoveDataFile remove = new RemoveDataFile(context, files, true);
        // 在异步执行删除操作
        remove.start();
    }

    public static boolean checkMounted() {
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
    }

    public static class RemoveFile implements Runnable {
        private Context mContext;
        private String mFileName;
        private boolean mSend;

        public RemoveFile(Context mContext, String fileName, boolean send) {
            this.mContext = mContext;
            this.mFileName = fileName;
            this.mSend = send;
        }

        @Override
        public void run() {

            // The broadcast is sent only when the top-level path itself was deleted, a context
            // exists and sending was requested.
            if (removeFile(mFileName) && mContext != null && mSend) {
                Intent intent = new Intent();
                intent.setAction(ACTION_DEL_ALL_IMAGE_CACHE);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        }

        public void start() {
            new Thread(this).start();
        }
    }

    public static class RemoveDataFile implements Runnable {
        private Context mContext;
        private boolean mSend;
        private List<File> fileList;

        public RemoveDataFile(Context mContext, List<File> fileList, boolean send) {
            this.mContext = mContext;
            this.fileList = fileList;
            this.mSend = send;
        }

        @Override
        public void run() {
            if (mContext == null)
                return;


            // Both protected paths are stored before any deletion so removeFile's guards apply
            // during this walk; if getDatabasePath throws, the previous value of mDivisionDBPath
            // is kept.
            try {
                mDivisionDBPath = mContext.getDatabasePath("tmdivisiondb").getAbsolutePath();
            } catch (Exception e) {
                AHLog.Logd(TAG, "Division DB not exist");
            }
            mUserPath = android.os.Environment.getDataDirectory() + "/data/" + mContext.getPackageName() + "/shared_prefs";
            for (int i = 0; i < fileList.size(); i++) {
                File file = fileList.get(i);
                if (file != null) {
                    String fileName = file.getPath();
                    if (!TextUtils.isEmpty(fileName))
                        removeFile(fileName);
                }
            }
            // Unlike RemoveFile, this broadcasts regardless of whether any deletion succeeded.
            if (mSend) {
                Intent intent = new Intent();
                intent.setAction(ACTION_DEL_ALL_IMAGE_CACHE);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        }

        public void start() {
            new Thread(this).start();
        }
    }

    /**
     * 删除某文件夹下的所有文件
     */
    public static boolean removeFile(String strPath) {
        // Plain files are deleted unless they are the division database or end in .so; a directory
        // is emptied depth first and then deleted, so it survives if any child was kept, and an
        // empty or unlistable directory or the exact shared_prefs path is left alone. Example: dir
        // holding a.txt and lib.so loses a.txt, keeps lib.so, dir's delete fails and the result is
        // false.
        boolean isDelete = false;
        File file = new File(strPath);
        if (!file.isDirectory()) {
            if (isDivisionDBFile(file) || isSoFile(file)) {
                isDelete = false;
            } else {
                isDelete = file.delete();
            }
        } else {
            String[] filelist = file.list();
            if (file.getPath().equals(mUserPath) || filelist == null || filelist.length <= 0) {
                isDelete = false;
            } else {
                for (int i = 0; i < filelist.length; i++) {
                    removeFile(strPath + "/" + filelist[i]);
                }
                isDelete = file.delete();
            }
        }
        return isDelete;
    }

    private static boolean isDivisionDBFile(File file) {
        if ((mDivisionDBPath != null) && (file != null) && (file.getAbsolutePath().equals(mDivisionDBPath))) {
            return true;
        }
        return false;
    }

    private static boolean isSoFile(File file) {
        if (file != null && file.getName().endsWith(".so")) {
            return true;
        }
        return false;
    }

    public static final String ROOT_NAME = "citic21User";
    /**
     * Declared after the methods but still initialized before the static block below, since static
     * initializers run in textual order.
     */
    public static final String CACHE_PATH_NAME = CACHE_NAME + File.separator;
    public static final String ROOT_PATH = File.separator + ROOT_NAME + File.separator;

    static {
        // The first lookup passes true and the fallback passes false; whichever succeeded is
        // recovered through isInSdcard() when onDestory releases the directory. Capacity is set to
        // 2000 only when a directory was obtained.
        if (persistedCache == null) {
            persistedCache = FileCache.getInsatance(GlobalConfig.getApplication()).getFileDirInstance(CACHENAME, true);
            if (persistedCache == null) {
                persistedCache = FileCache.getInsatance(GlobalConfig.getApplication()).getFileDirInstance(CACHENAME, false);
            }
            if (persistedCache != null) {
                persistedCache.init(null, null);
                persistedCache.setCapacity(2000);
            }
        }
    }

    public static byte[] readCache(String key) {
        FileDir fc = persistedCache;
        if (fc != null) {
            return fc.read(key);
        }
        return null;
    }

    public static boolean deleteCache(String key) {
        FileDir fc = persistedCache;
        if (fc != null) {
            return fc.delete(key);
        }
        return false;
    }

    public static boolean writeCache(String key, byte[] bytes) {
        FileDir fc = persistedCache;
        if (fc != null) {
            return fc.write(key, ByteBuffer.wrap(bytes));
        }
        return false;
    }

    /**
     * Releases the FileDir under the same name and storage flag it was obtained with;
     * persistedCache itself is not cleared.
     */
    public static void onDestory() {
        if (persistedCache != null) {
            FileCache.getInsatance(GlobalConfig.getApplication()).releaseFileDir(CACHENAME, persistedCache.isInSdcard());
        }
    }


}
