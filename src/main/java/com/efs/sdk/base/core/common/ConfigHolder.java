/*
 * Wires a preference store, a cache manager built on that store, and a sender built on the cache
 * manager and reporter, in that order because each needs the one before. It also sets Logger2's
 * shared user id; the other constructor stores only a reporter.
 */
package com.efs.sdk.base.core.common;

import android.app.Application;

import com.android.alibaba.ip.server.PreferencesProvider;
import com.efs.sdk.base.WPKReporter;
import com.efs.sdk.base.cache.CacheManager;

/**
 * @Package: com.efs.sdk.base.core.common
 */
public final class ConfigHolder {

    public final Object reporter;

    public Object sink;

    public Object sender;

    public Object preferenceStore;

    public ConfigHolder(PreferencesProvider preferencesProvider) {
        this.reporter = preferencesProvider;
    }

    public ConfigHolder(String namespace, String userId, Application application, WPKReporter wPKReporter) {
        this.preferenceStore = new PreferenceStore(application, namespace);
        this.sink = new CacheManager((PreferenceStore) this.preferenceStore);
        this.sender = new MtopSender((CacheManager) this.sink, wPKReporter);
        this.reporter = wPKReporter;
        Logger2.userId = userId;
    }
}
