/*
 * Holds the platform's services in a class-keyed map behind a single static instance, which
 * MobilePlatform creates once through init. The four services passed to init are stored up front.
 * Any other IService type is created by DefaultServiceFactory on its first get and then cached,
 * and register can replace any entry. The encrypt, decrypt, sign, apkInfo, httpClient and statSdk
 * shortcuts all go through get, and every method except init throws a RuntimeException until init
 * has run.
 */
package com.uc.platform.base;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.uc.platform.base.service.DefaultServiceFactory;
import com.uc.platform.base.service.IService;
import com.uc.platform.base.service.apkinfo.IApkInfoService;
import com.uc.platform.base.service.encrypt.ISecurityGuardService;
import com.uc.platform.base.service.net.IHttpService;
import com.uc.platform.base.service.stat.IStatService;
import com.uc.platform.base.service.stat.StatMapBuilder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformInnerAPI {
    private static final String TAG = "Platform.PlatformInnerAPI";
    /**
     * Written once, under the class lock in init, and read elsewhere without locking; volatile
     * makes that write visible to those readers.
     */
    private static volatile PlatformInnerAPI clientAPI;
    private final Application application;
    /**
     * ConcurrentHashMap lets get read without the lock; the initial capacity of 4 fits the four
     * services the constructor stores.
     */
    private final Map<Class<?>, Object> mCache = new ConcurrentHashMap<>(4);

    private PlatformInnerAPI(@NonNull Application application, @NonNull IStatService statService,
                            @NonNull IHttpService httpService, @NonNull IApkInfoService apkInfoService,
                            @NonNull ISecurityGuardService securityGuardService) {
        this.application = application;
        mCache.put(IStatService.class, statService);
        mCache.put(IHttpService.class, httpService);
        mCache.put(IApkInfoService.class, apkInfoService);
        mCache.put(ISecurityGuardService.class, securityGuardService);
    }

    public static IApkInfoService apkInfo() {
        if (clientAPI == null) {
            throw new RuntimeException("you must init MobilePlatform sdk first");
        }
        return PlatformInnerAPI.get(IApkInfoService.class);
    }

    public static byte[] decrypt(byte[] data) throws Exception {
        if (clientAPI == null) {
            throw new RuntimeException("you must init MobilePlatform sdk first");
        }
        return PlatformInnerAPI.get(ISecurityGuardService.class).decrypt(data);
    }

    public static byte[] encrypt(byte[] data) throws Exception {
        if (clientAPI == null) {
            throw new RuntimeException("you must init MobilePlatform sdk first");
        }
        return PlatformInnerAPI.get(ISecurityGuardService.class).encrypt(data);
    }

    @SuppressWarnings("unchecked")
    public static <T extends IService> T get(Class<T> clazz) {
        if (clientAPI == null) {
            throw new RuntimeException("you must init MobilePlatform sdk first");
        }
        // Double-checked lookup: the lock-free read serves cached services. Only a miss takes the
        // class lock, re-reads the map and creates the service, so two threads that miss on the
        // same class get the same instance.
        T t = (T) clientAPI.mCache.get(clazz);
        if (t == null) {
            synchronized (PlatformInnerAPI.class) {
                t = (T) clientAPI.mCache.get(clazz);
                if (t == null) {
                    // register re-enters the class lock already held, which Java monitors allow.
                    // The value is then read back from the map, and ConcurrentHashMap would throw
                    // NullPointerException if the factory returned null.
                    PlatformInnerAPI.register(clazz, DefaultServiceFactory.newInstance(clazz));
                    t = (T) clientAPI.mCache.get(clazz);
                }
            }
        }
        return t;
    }

    public static Application getApplication() {
        if (clientAPI == null) {
            throw new RuntimeException("you must init MobilePlatform sdk first");
        }
        return clientAPI.application;
    }

    /**
     * Has no init check of its own; get performs it.
     */
    public static IHttpService httpClient() {
        return PlatformInnerAPI.get(IHttpService.class);
    }

    public static PlatformInnerAPI init(@NonNull Application application, @NonNull IStatService statService,
                          @NonNull IHttpService httpService, @NonNull IApkInfoService apkInfoService,
                          @NonNull ISecurityGuardService securityGuardService) {
        // A second call always throws, so the double-checked block below only matters for threads
        // racing on the first call. The thread that loses that race returns the winner's instance
        // instead of throwing.
        if (clientAPI != null) {
            //只能初始化一次
            throw new RuntimeException("platform clientAPI is already init");
        }
        if (clientAPI == null) {
            synchronized (PlatformInnerAPI.class) {
                if (clientAPI == null) {
                    clientAPI = new PlatformInnerAPI(application, statService, httpService, apkInfoService, securityGuardService);
                }
            }
        }
        return clientAPI;
    }

    /**
     * Overwrites any existing entry, including the four services given to init, so later get calls
     * return the new service.
     */
    public static <T extends IService> void register(Class<T> clazz, T service) {
        if (clientAPI == null) {
            throw new RuntimeException("you must init MobilePlatform sdk first");
        }
        synchronized (PlatformInnerAPI.class) {
            clientAPI.mCache.put(clazz, service);
        }
    }

    public static String sign(String data) throws Exception {
        if (clientAPI == null) {
            throw new RuntimeException("you must init MobilePlatform sdk first");
        }
        return PlatformInnerAPI.get(ISecurityGuardService.class).sign(data);
    }

    /**
     * Always reports with the event code "2905" and passes the caller's arguments through in
     * order; args4 may be null.
     */
    public static void statSdk(String args0, String args1, String args2, boolean args3, @Nullable StatMapBuilder args4) {
        PlatformInnerAPI.get(IStatService.class).statEvent("2905", args0, args1, args2, args3, args4);
    }
}
