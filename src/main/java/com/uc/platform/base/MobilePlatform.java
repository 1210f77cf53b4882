/*
 * Builds and stores the one process-wide platform object. The Builder collects an application and
 * its services, checks the required ones, starts the downloader and constructs a MobilePlatform,
 * whose constructor hands everything to PlatformInnerAPI. isInitialize reports true only after the
 * built object has been passed to init. Because building already initializes PlatformInnerAPI,
 * which throws on a second init, a second build fails before init is ever reached.
 */
package com.uc.platform.base;

import android.app.Application;

import androidx.annotation.NonNull;

import com.uc.browser.download.downloader.DownloadEnvironment;
import com.uc.platform.base.log.PlatformLog;
import com.uc.platform.base.service.apkinfo.IApkInfoService;
import com.uc.platform.base.service.download.UcDownloaderInitHelper;
import com.uc.platform.base.service.encrypt.ISecurityGuardService;
import com.uc.platform.base.service.net.IHttpService;
import com.uc.platform.base.service.net.sysimpl.SysHttpService;
import com.uc.platform.base.service.stat.IStatService;

public class MobilePlatform {
    private static final String TAG = "Platform.MobilePlatform";
    /**
     * Set once, under the class lock in init; volatile so that isInitialize sees it from other
     * threads without locking.
     */
    private static volatile MobilePlatform sInstance;

    /**
     * Returns the stored instance, not necessarily the argument: a later call with another object
     * logs an error and returns the first one. A null argument throws before the lock is taken.
     */
    public static MobilePlatform init(MobilePlatform platform) {
        if (platform == null) {
            throw new RuntimeException("MobilePlatform init, mobilePlatform should not be null.");
        }

        synchronized (MobilePlatform.class) {
            if (sInstance == null) {
                sInstance = platform;
            } else {
                PlatformLog.e(TAG, "MobilePlatform instance is already set. this invoking will be ignored");
            }
            return sInstance;
        }
    }

    public static boolean isInitialize() {
        return sInstance != null;
    }

    /**
     * Delegates straight to PlatformLog and does not touch sInstance, so it works before or after
     * init.
     */
    public static void setLogIml(PlatformLog.PlatformLogImp logIml) {
        PlatformLog.setPlatformLogImp(logIml);
    }

    /**
     * Private, so instances come only from Builder.build; constructing one runs
     * PlatformInnerAPI.init, which throws if a platform was already built.
     */
    private MobilePlatform(@NonNull Application application, @NonNull IStatService statService,
                           @NonNull IHttpService httpService, @NonNull IApkInfoService apkInfoService,
                           @NonNull ISecurityGuardService securityGuardService) {
        PlatformInnerAPI.init(application, statService, httpService, apkInfoService, securityGuardService);
    }

    /**
     * mobilePlatform介绍
     * 使用builder模式 build出来这个对象。
     */
    public static class Builder {

        private final Application application;
        private IStatService statService;
        private IHttpService httpService;
        private IApkInfoService apkInfoService;
        private ISecurityGuardService securityGuardService;
        private DownloadEnvironment downloadEnvironment;

        /**
         * The field is assigned before the null check, but a null application still throws, so no
         * Builder exists without one.
         */
        public Builder(Application application) {
            this.application = application;
            if (application == null) {
                throw new RuntimeException("application is null!");
            }
        }

        public Builder statService(@NonNull IStatService statService) {
            this.statService = statService;
            return this;
        }

        public Builder httpService(IHttpService httpService) {
            this.httpService = httpService;
            return this;
        }

        public Builder apkInfoService(@NonNull IApkInfoService apkInfoService) {
            this.apkInfoService = apkInfoService;
            return this;
        }

        public Builder securityGuardService(@NonNull ISecurityGuardService securityGuardService) {
            this.securityGuardService = securityGuardService;
            return this;
        }

        public Builder downloadEnvironment(DownloadEnvironment downloadEnvironment) {
            this.downloadEnvironment = downloadEnvironment;
            return this;
        }

        /**
         * The stat, security guard and APK info services are required and checked in that order,
         * so only the first missing one is reported. A missing HTTP service is replaced with
         * SysHttpService, and the download environment is passed on even if it is null.
         */
        public MobilePlatform build() {
            if (statService == null) {
                throw new RuntimeException("platform init, statService is null");
            }
            if (securityGuardService == null) {
                throw new RuntimeException("platform init, securityGuardService is null");
            }
            if (apkInfoService == null) {
                throw new RuntimeException("platform init, apkInfoService is null");
            }
            if (httpService == null) {
                PlatformLog.w(TAG, "httpServer is null, just use system urlconnection for network service!");
                httpService = new SysHttpService();
            }
            UcDownloaderInitHelper.init(application, downloadEnvironment);
            return new MobilePlatform(application, statService, httpService, apkInfoService, securityGuardService);
        }
    }
}
