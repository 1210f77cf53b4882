/*
 * Holds process-wide settings in one Bundle behind a lazily created singleton and notifies per-key
 * observers when a value changes. Static getters read the Bundle directly with a default. Each
 * setter writes only when the value differs, and it performs the write and the notification on the
 * main thread, directly if already there or through a Handler post otherwise. provide loads many
 * values at once without notifying anyone. Observers register per key and are called back by
 * notifyChanged only while isAlive reports true.
 */
package com.uc.alijkwebview.taobao.adblock;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SettingProvider {

    /**
     * The nested holder is loaded on the first getInstance call, so class initialization creates
     * the instance once and only when it is first needed.
     */
    public static final class Holder {
        private static final SettingProvider INSTANCE = new SettingProvider();

        private Holder() {
        }
    }

    private SettingProvider() {
    }

    public static SettingProvider getInstance() {
        return Holder.INSTANCE;
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getInstance().mSettings.getBoolean(key, defaultValue);
    }

    public static float getFloat(String key) {
        return getFloat(key, 0F);
    }

    public static float getFloat(String key, float defaultValue) {
        return getInstance().mSettings.getFloat(key, defaultValue);
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int defaultValue) {
        return getInstance().mSettings.getInt(key, defaultValue);
    }

    public static long getLong(String key) {
        return getLong(key, 0);
    }

    public static long getLong(String key, long defaultValue) {
        return getInstance().mSettings.getLong(key, defaultValue);
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    /**
     * Returns defaultValue for an absent key, so the one-argument form gives "", which callers can
     * split without a null check.
     */
    public static String getString(String key, String defaultValue) {
        return getInstance().mSettings.getString(key, defaultValue);
    }

    /**
     * Registration is per key and by identity. An observer already present for that key is not
     * added again, but one observer may be registered under several keys.
     */
    public static void observe(final String key, SettingObserver observer) {
        Map<String, WeakList<SettingObserver>> observers = SettingProvider.getInstance().mObservers;
        WeakList<SettingObserver> settingObservers = observers.get(key);
        if (settingObservers != null) {
            boolean foundSame = false;
            WeakList<SettingObserver> copyList = new WeakList<>();
            copyList.addAll(settingObservers);
            for (int i = 0, length = copyList.size(); i < length; ++i) {
                if (copyList.get(i) == observer) {
                    foundSame = true;
                    break;
                }
            }
            if (!foundSame) {
                settingObservers.add(observer);
            }
        } else {
            WeakList<SettingObserver> list = new WeakList<>();
            list.add(observer);
            observers.put(key, list);
        }
    }

    /**
     * Iterates a copy, so observers that register from inside onSettingChanged do not disturb this
     * loop. Null entries and observers whose isAlive returns false are skipped here but not
     * removed.
     */
    public static void notifyChanged(final String key) {
        Map<String, WeakList<SettingObserver>> observers = SettingProvider.getInstance().mObservers;
        WeakList<SettingObserver> settingObservers = observers.get(key);
        if (settingObservers != null) {
            WeakList<SettingObserver> copyList = new WeakList<>();
            copyList.addAll(settingObservers);
            for (int i = 0, length = copyList.size(); i < length; ++i) {
                SettingObserver observer = copyList.get(i);
                if (observer != null && observer.isAlive()) {
                    observer.onSettingChanged(key);
                }
            }
        }
    }

    private Bundle mSettings = new Bundle();
    private Map<String, WeakList<SettingObserver>> mObservers = new HashMap<>(128);
    /**
     * The Handler is bound to the main looper explicitly, so the provider can be created on any
     * thread and posted writes still run on the main thread.
     */
    private Handler mMainHandler=new Handler(Looper.getMainLooper());

    public interface SettingObserver {

        boolean isAlive();

        void onSettingChanged(String key);
    }

    /**
     * Copies every entry into the settings and overwrites existing keys, without calling
     * notifyChanged.
     */
    public static void provide(Bundle keyValues) {
        SettingProvider provider = getInstance();
        provider.mSettings.putAll(keyValues);
    }

    /**
     * A write from a background thread is posted, so a getter called right after may still return
     * the old value. The comparison runs before posting, so two quick background calls with the
     * same new value can both be queued and notify twice.
     */
    public static void setBoolean(final String key, final boolean value) {
        SettingProvider provider = getInstance();
        final Bundle bundle = provider.mSettings;
        if (!bundle.containsKey(key) || bundle.getBoolean(key) != value) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                bundle.putBoolean(key, value);
                notifyChanged(key);
            } else {
                getInstance().mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bundle.putBoolean(key, value);
                        notifyChanged(key);
                    }
                });
            }
        }
    }

    public static void setFloat(final String key, final float value) {
        SettingProvider provider = getInstance();
        final Bundle bundle = provider.mSettings;
        // A NaN value never compares equal, so setting NaN always writes and notifies.
        if (!bundle.containsKey(key) || bundle.getFloat(key) != value) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                bundle.putFloat(key, value);
                notifyChanged(key);
            } else {
                getInstance().mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bundle.putFloat(key, value);
                        notifyChanged(key);
                    }
                });
            }
        }
    }

    public static void setInt(final String key, final int value) {
        SettingProvider provider = getInstance();
        final Bundle bundle = provider.mSettings;
        if (!bundle.containsKey(key) || bundle.getInt(key) != value) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                bundle.putInt(key, value);
                notifyChanged(key);
            } else {
                getInstance().mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bundle.putInt(key, value);
                        notifyChanged(key);
                    }
                });
            }
        }
    }

    public static void setLong(final String key, final long value) {
        SettingProvider provider = getInstance();
        final Bundle bundle = provider.mSettings;
        if (!bundle.containsKey(key) || bundle.getLong(key) != value) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                bundle.putLong(key, value);
                notifyChanged(key);
            } else {
                getInstance().mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bundle.putLong(key, value);
                        notifyChanged(key);
                    }
                });
            }
        }
    }

    public static void setString(final String key, final String value) {
        SettingProvider provider = getInstance();
        final Bundle bundle = provider.mSettings;
        // TextUtils.equals treats two nulls as equal, so storing null under an absent key changes
        // nothing and sends no notification.
        if (!TextUtils.equals(bundle.getString(key), value)) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                bundle.putString(key, value);
                notifyChanged(key);
            } else {
                getInstance().mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bundle.putString(key, value);
                        notifyChanged(key);
                    }
                });
            }
        }
    }

}
