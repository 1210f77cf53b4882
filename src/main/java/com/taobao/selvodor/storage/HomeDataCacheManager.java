/*
 * Caches one string of home data in its own preferences file. saveHomeData hands writes to a
 * single-thread executor, so queued saves run in submission order. startGetCacheData reads the
 * cached string on a ThreadManager thread and passes it, wrapped in a HomeDataEvent, to
 * c_2.mI().w. The instance is created once, under double-checked locking on a volatile field.
 */
package com.taobao.selvodor.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.briretec.client.uitils.ThreadManager;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.eventBus.HomeDataEvent;
import com.taobao.diandian.util.AHLog;

import de.greenrobot.event.c_2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HomeDataCacheManager {
    private final SharedPreferences mSharedPreference;
    private final ExecutorService cachedThreadPool;
    private static volatile HomeDataCacheManager singleton = null;
    private static final String HOME_DATA_PREF_KEY = "home_data_pref_key";
    private static final String HOME_CACHE_PREF_FILE = "home_cache_pref_file";

    private HomeDataCacheManager() {
       // One worker thread runs the queued writes one at a time, in the order they were submitted.
       cachedThreadPool = Executors.newSingleThreadExecutor();
       mSharedPreference = GlobalConfig.getApplication().getApplicationContext()
                .getSharedPreferences(HOME_CACHE_PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * The volatile field and the second null check inside the lock keep two threads from each
     * building an instance.
     */
    public static HomeDataCacheManager getInstance() {
        if (singleton == null) {
            synchronized (HomeDataCacheManager.class) {
                if (singleton == null) {
                    singleton = new HomeDataCacheManager();
                }
            }
        }
        return singleton;
    }


    public void saveHomeData(@NonNull final String data) {
        // Exceptions thrown by submit are logged under the tag "HomeCache" instead of reaching the
        // caller.
        try {
            cachedThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    saveInPref(data);
                }
            });
        } catch (Exception e) {
            AHLog.Logd("HomeCache", e.getMessage());
        }
    }

    @WorkerThread
    private void saveInPref(String data) {
        SharedPreferences.Editor e = mSharedPreference.edit();
        e.putString(HOME_DATA_PREF_KEY, data);
        e.apply();
    }

    public void startGetCacheData() {
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                // Nothing cached yields "", and the event then carries "".
                String value = mSharedPreference.getString(HOME_DATA_PREF_KEY, "");
                c_2.mI().w(new HomeDataEvent(value));
            }
        });
    }

    public boolean hasCache() {
        // An empty string counts as no cache, so this returns false after clearData.
        return (!TextUtils.isEmpty(mSharedPreference.getString(HOME_DATA_PREF_KEY, "")));
    }

    public void clearData() {
        SharedPreferences.Editor e = mSharedPreference.edit();
        e.putString(HOME_DATA_PREF_KEY, "");
        e.apply();
        // The empty value is written at once and again on the worker after any saves queued
        // earlier, so those saves cannot leave old data in place once this task runs.
        cachedThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                saveInPref("");
            }
        });
    }
}
