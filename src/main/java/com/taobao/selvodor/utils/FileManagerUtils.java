/*
 * Appends timestamped error lines to a daily log file under the app's root directory, on external
 * storage when mounted and in internal files otherwise. writeLog builds the directory through
 * getRootPath and getUserLogDirPath, creates it when missing, and keeps one PrintStream open in
 * static state, switching files when the date string changes. Nothing is written unless
 * GlobalConfig.LOG_ENABLED is set.
 */
package com.taobao.selvodor.utils;

import android.content.Context;
import android.os.Environment;

import com.taobao.selvodor.GlobalConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileManagerUtils {
    private static final String LOG_NAME = "UserLog";

    /**
     * Taken from GlobalConfig.getAppPageName(), so logs live in <root>/<that name>/UserLog/; it is
     * initialized before ROOT_PATH, which is built from it.
     */
    private static final String ROOT_NAME = GlobalConfig.getAppPageName();
    private static PrintStream mStream = null;
    private static String mStreamDate = null;
    /**
     * Reused for every log line's timestamp instead of allocating a Date per call; writeLog
     * recreates it if it is null.
     */
    static Date date = new Date();

    /**
     * SD是否可用
     */
    private static boolean checkMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getRootPathOnSdcard() throws Throwable {
        return com.alibaba.wireless.security.aopsdk.replace.android.os.Environment.getExternalStorageDirectory()
                .getAbsolutePath() + ROOT_PATH;
    }

    public static String getRootPathOnPhone(Context context) {
        return context.getFilesDir().getAbsolutePath() + ROOT_PATH;
    }

    public static String getRootPath(Context context) throws Throwable {
        if (checkMounted()) {
            return getRootPathOnSdcard();
        } else {
            return getRootPathOnPhone(context);
        }
    }

    public static String getUserLogDirPath(Context context) throws Throwable {
        return getRootPath(context) + LOG_PATH_NAME;
    }


    private static final String LOG_PATH_NAME = File.separator + LOG_NAME + File.separator;

    private static final String ROOT_PATH = File.separator + ROOT_NAME + File.separator;

    public static void writeLog(String errInfo) throws Throwable {
        // Only Exception is caught and printed; any other Throwable from the path lookups reaches
        // the caller, matching the throws clause.
        try {
            if (GlobalConfig.LOG_ENABLED) {
                // The file name is this string plus "_log.txt", so all calls on one day share a
                // file and the first call on the next day opens a new one.
                String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                String directPath = getUserLogDirPath(GlobalConfig.getApplication().getApplicationContext());
                File directoryFile = new File(directPath);
                if (!directoryFile.exists()) {
                    directoryFile.mkdirs();
                }
                File file = new File(directPath, date + "_log.txt");
                file.createNewFile();
                // Opened on the first call and again when the day changes, in append mode with
                // autoflush, and kept in a static field afterwards.
                if (mStream == null || !date.equals(mStreamDate)) {
                    if (mStream != null) {
                        mStream.close();
                    }
                    mStream = new PrintStream(new FileOutputStream(file, true), true);
                    mStreamDate = date;
                }
                if (FileManagerUtils.date == null) {
                    FileManagerUtils.date = new Date();
                }
                if (mStream != null) {
                    FileManagerUtils.date.setTime(System.currentTimeMillis());
                    // Each line is the locale-formatted time, a tab, the marker "error$", a tab
                    // and the message; autoflush writes it out immediately.
                    mStream.println(
                            FileManagerUtils.date.toLocaleString() + "\t" + "error$" + "\t" + errInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
