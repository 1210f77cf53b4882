/*
 * Wraps one SharedPreferences file per namespace for reading and writing int counters. The
 * preferences and editor are created lazily and shared. Every accessor first retries
 * initialization and ignores any failure, so a failed start in the constructor can still recover
 * on a later call.
 */
package com.efs.sdk.base.core.common;

import android.app.Application;
import android.content.SharedPreferences;

import com.efs.sdk.base.core.sink.DedupeStore;
import com.efs.sdk.base.newsharedpreferences.SharedPreferencesUtils;

/**
 * @Package: com.efs.sdk.base.core.common
 */
public final class PreferenceStore {

    public final String namespace;

    public final Application application;

    /**
     * Volatile so the double-checked initialization publishes the fully assigned object to other
     * threads.
     */
    public volatile SharedPreferences prefs;

    public volatile SharedPreferences.Editor editor;

    public PreferenceStore(Application application, String namespace) {
        this.namespace = namespace;
        this.application = application;
        // Failure here is ignored; getInt and putInt call ensureInitialized again before use.
        try {
            ensureInitialized();
        } catch (Throwable th) {
        }
    }

    /**
     * Locks on DedupeStore.class rather than this instance, so every PreferenceStore shares one
     * lock. The file name is the lowercased namespace plus "_health"; for example "Abc" becomes
     * "abc_health". The editor is created only after prefs, because it comes from prefs.edit().
     */
    public final void ensureInitialized() {
        if (this.prefs == null) {
            synchronized (DedupeStore.class) {
                if (this.prefs == null) {
                    this.prefs =
                            SharedPreferencesUtils.getSharedPreferences(
                                    this.application,
                                    this.namespace.toLowerCase() + "_health",
                                    false);
                }
            }
        }
        if (this.editor == null) {
            synchronized (DedupeStore.class) {
                if (this.editor == null) {
                    this.editor = this.prefs.edit();
                }
            }
        }
    }

    public final int getInt(String key) {
        try {
            ensureInitialized();
        } catch (Throwable th) {
        }
        // A key that was never stored reads as 0.
        return this.prefs.getInt(key, 0);
    }

    public final void putInt(String key, int value) {
        try {
            ensureInitialized();
        } catch (Throwable th) {
        }
        this.editor.putInt(key, value);
        // apply commits the change in memory at once and writes it to disk asynchronously, without
        // reporting failure.
        this.editor.apply();
    }
}
