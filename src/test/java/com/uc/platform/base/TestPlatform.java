/*
 * Sets up MobilePlatform for tests with fixed app-info and security-number answers and a
 * statistics service that records each event in EVENTS. Tests read EVENTS.size() before an action
 * and then read the entries added after it.
 */
package com.uc.platform.base;

import android.app.Application;

import com.uc.platform.base.service.apkinfo.IApkInfoService;
import com.uc.platform.base.service.encrypt.ISecurityGuardService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The platform set up once per test JVM (its init may run only once), as BaseInit sets it up:
 * every statistics event is kept in EVENTS.
 */
public final class TestPlatform {
    /**
     * A thread-safe list, because events may be recorded off the test thread, for example while a
     * patch downloads.
     */
    public static final List<Map<String, String>> EVENTS = new CopyOnWriteArrayList<>();
    public static final IApkInfoService APK_INFO = new IApkInfoService() {
        @Override public String getAppVersionName() { return "3.2.0"; }
        @Override public String getAppPrd() { return "briretec"; }
        @Override public String getAppPfid() { return "10000"; }
        @Override public String getAppBuildSequence() { return "1"; }
        @Override public String getAppSubversion() { return "release"; }
    };
    public static final ISecurityGuardService SECURITY = new ISecurityGuardService() {
        @Override public String getSecureNo() { return "13400"; }
    };

    /**
     * Synchronized, and it returns early once the platform is initialised, so each test's setup
     * can call it and only the first call builds the platform.
     */
    public static synchronized void init(Application app) {
        if (MobilePlatform.isInitialize()) {
            return;
        }
        MobilePlatform.init(new MobilePlatform.Builder(app)
                .statService((featureId, pageId, category, action, interval, map) -> {
                    // Each stored event is the builder's map with featureId, pageId and action
                    // added to it; category and interval are dropped. Tests later read the map's
                    // "ev_id" key, which comes from the builder.
                    Map<String, String> event = map.build();
                    event.put("featureId", featureId);
                    event.put("pageId", pageId);
                    event.put("action", action);
                    EVENTS.add(event);
                })
                .apkInfoService(APK_INFO)
                .securityGuardService(SECURITY)
                .build());
    }

    private TestPlatform() {
    }
}
