/*
 * Process-wide entry point that holds the app context and the DownloadEnvironment in static
 * fields. Only the first init call takes effect, and later calls are ignored even with another
 * context or environment. A null environment is replaced by a default one. getEnvironment and
 * getAppContext return null before init.
 */
package com.uc.browser.download.downloader;

import android.content.Context;

public class UcDownloader {
    private static boolean isInited;
    private static Context sAppContext;
    /**
     * Volatile, so a thread calling getEnvironment without the class lock sees the value written
     * by init.
     */
    private static volatile DownloadEnvironment sEnv;

    public static synchronized void init(Context context) {
        // The synchronized static method already holds the UcDownloader.class lock, so this block
        // re-enters the same lock.
        synchronized (UcDownloader.class) {
            init(context, null);
        }
    }

    public static synchronized void init(Context context, DownloadEnvironment downloadEnvironment) {
        synchronized (UcDownloader.class) {
            if (!isInited) {
                isInited = true;
                sAppContext = context;
                sEnv = downloadEnvironment;
                if (sEnv == null) {
                    sEnv = new DownloadEnvironment();
                }
            }
        }
    }

    public static DownloadEnvironment getEnvironment() {
        return sEnv;
    }

    public static void setCustomLogger(DownloadLog.DownloadLogImp downloadLogImp) {
        DownloadLog.setDownloadLogImp(downloadLogImp);
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
