/*
 * Starts the UcDownloader library once at startup, using the given environment or a
 * DefaultDownloadEnvironment when none is given. It also routes every downloader log level to
 * PlatformLog so that download logs share the platform's output.
 */
package com.uc.platform.base.service.download;

import android.content.Context;

import com.uc.browser.download.downloader.DownloadEnvironment;
import com.uc.browser.download.downloader.DownloadLog;
import com.uc.browser.download.downloader.UcDownloader;
import com.uc.platform.base.log.PlatformLog;

public class UcDownloaderInitHelper {
    private static final String TAG = "Platform.UcDownloaderInitHelper";

    public static void init(Context context, DownloadEnvironment env) {
        PlatformLog.d(TAG, "init download env:" + env);
        // A null env falls back to DefaultDownloadEnvironment, so connections are then made by
        // BaseNetworkConnection.
        UcDownloader.init(context, env == null ? new DefaultDownloadEnvironment() : env);

        // Each method forwards its tag, message and format arguments unchanged to the PlatformLog
        // method of the same level.
        UcDownloader.setCustomLogger(new DownloadLog.DownloadLogImp() {
            @Override
            public void d(String s, String s1, Object... objects) {
                PlatformLog.d(s, s1, objects);
            }

            @Override
            public void v(String s, String s1, Object... objects) {
                PlatformLog.v(s, s1, objects);
            }

            @Override
            public void e(String s, String s1, Object... objects) {
                PlatformLog.e(s, s1, objects);
            }

            @Override
            public void printErrStackTrace(String s, Throwable throwable, String s1, Object... objects) {
                PlatformLog.printErrStackTrace(s, throwable, s1, objects);
            }

            @Override
            public void i(String s, String s1, Object... objects) {
                PlatformLog.i(s, s1, objects);
            }

            @Override
            public void w(String s, String s1, Object... objects) {
                PlatformLog.w(s, s1, objects);
            }
        });
    }
}
