package com.uc.pushbase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.android.newsharedpreferences.SharedPreferencesUtils;

import java.io.File;
import java.util.Map;

/**
 * Static helpers that read and write typed values in named preference stores obtained through
 * SharedPreferencesUtils. The one-argument convenience methods all work against the store named by
 * DEFAULT_FILE_NAME, using the context saved by init. Every read returns the caller's default if
 * the store is unavailable or the lookup throws. Writes go through an editor and are either
 * applied (through applySharedPreference) or committed synchronously (the Sync variants and the
 * clear and remove paths), and any Throwable is swallowed.
 */
public class SharedPreferencesUtil {
    /**
     * Store name used by every overload that takes no sharedPreferencesName, including
     * removeValue(Context, String); changing it points those calls at a different store.
     */
    public static final String DEFAULT_FILE_NAME = "742099427c9ece241c1c25156affc4c8";

    /**
     * Shared by all overloads without a Context parameter, so init must run before any of them; it
     * holds the application context, which outlives any single component.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context mContext = null;

    /**
     * Null editors are ignored, so callers can pass the result of edit() without checking it.
     */
    public static void applySharedPreference(SharedPreferences.Editor editor) {
        if (editor == null) {
            return;
        }
        // apply() queues the write in the background and returns at once.
        try {
            editor.apply();
        } catch (Throwable e) {
            // If apply() throws, commit() writes synchronously instead, so the change is still
            // attempted; a Throwable from commit() itself is not caught here.
            editor.commit();
        }
    }

    /**
     * Clears a named store using the context saved by init, delegating to clear(Context, String).
     */
    public static void clear(String sharedPreferencesName) {
        clear(mContext, sharedPreferencesName);
    }

    /**
     * This getter and the other one-argument getters read from DEFAULT_FILE_NAME with mContext, so
     * they return defaultValue whenever the two-argument lookup falls back.
     */
    public static boolean getBooleanValue(String key, boolean defaultValue) {
        return getBooleanValue(mContext, DEFAULT_FILE_NAME, key, defaultValue);
    }

    public static float getFloatValue(String key, float defaultValue) {
        return getFloatValue(mContext, DEFAULT_FILE_NAME, key, defaultValue);
    }

    public static int getIntValue(String key, int defaultValue) {
        return getIntValue(mContext, DEFAULT_FILE_NAME, key, defaultValue);
    }

    public static long getLongValue(String key, long defaultValue) {
        return getLongValue(mContext, DEFAULT_FILE_NAME, key, defaultValue);
    }

    /**
     * Every other method in this class obtains its store through this call, so the store backend
     * can be changed here alone.
     */
    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return SharedPreferencesUtils.getSharedPreferences(context, name);
    }

    /**
     * Returns whatever file SharedPreferencesUtils reports for the named store; this class does
     * not read the file itself.
     */
    public static File getSharedPrefsFile(Context context, String sharedPreferencesName) {
        return SharedPreferencesUtils.getNewSharedPrefsFile(context, sharedPreferencesName);
    }

    /**
     * Counts the keys in a named store, for example 3 for a store holding keys a, b and c.
     */
    public static int getSize(Context context, String sharedPreferencesName) {
        // A null or empty name returns 0 without opening any store.
        if (TextUtils.isEmpty(sharedPreferencesName))
            return 0;
        int size = 0;
        SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName);
        try {
            if (sharedPreferences != null) {
                // getAll() builds the full key/value map, so the cost grows with the store size.
                // If it throws, size stays 0.
                Map<String, ?> map = sharedPreferences.getAll();
                if (map != null) {
                    size = map.size();
                }
            }
        } catch (Throwable throwable) {
        }
        return size;
    }

    public static String getStringValue(String key, String defaultValue) {
        return getStringValue(mContext, DEFAULT_FILE_NAME, key, defaultValue);
    }

    /**
     * Keeps the application context rather than the given one. It must be called before any
     * overload that relies on mContext.
     */
    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Returns false both when the key is absent and when the store cannot be opened or throws, so
     * callers cannot tell the two cases apart.
     */
    public static boolean isExistKey(Context context, String sharedPreferencesName, String key) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName);
            if (sharedPreferences != null) {
                return sharedPreferences.contains(key);
            }
        } catch (Throwable throwable) {
        }
        return false;
    }

    public static void putBooleanValue(String key, boolean value) {
        putBooleanValue(mContext, DEFAULT_FILE_NAME, key, value);
    }

    /**
     * Sync variant: commit() blocks until the write is done. Its boolean result is discarded, so a
     * failed write is silent.
     */
    public static void putBooleanValueSync(Context context, String sharedPreferencesName, String key, boolean value) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putBoolean(key, value);
                    editor.commit();
                }
            }
        } catch (Throwable throwable) {
        }
    }

    public static void putFloatValue(String key, float value) {
        putFloatValue(mContext, DEFAULT_FILE_NAME, key, value);
    }

    public static void putFloatValueSync(Context context, String sharedPreferencesName, String key, float value) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putFloat(key, value);
                    editor.commit();
                }
            }
        } catch (Throwable throwable) {
        }
    }

    public static void putIntValue(String key, int value) {
        putIntValue(mContext, DEFAULT_FILE_NAME, key, value);
    }

    public static void putIntValueSync(Context context, String sharedPreferencesName, String key, int value) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putInt(key, value);
                    editor.commit();
                }
            }
        } catch (Throwable throwable) {
        }
    }

    public static void putLongValue(String key, long value) {
        putLongValue(mContext, DEFAULT_FILE_NAME, key, value);
    }

    /**
     * Delegates with sync=true, so the long is committed synchronously like the other Sync
     * writers.
     */
    public static void putLongValueSync(Context context, String sharedPreferencesName, String key, long value) {
        putLongValue(context, sharedPreferencesName, key, value, true);
    }

    public static void putStringValue(String key, String value) {
        putStringValue(mContext, DEFAULT_FILE_NAME, key, value);
    }

    /**
     * Writes all entries through one editor, so they are applied together in a single write rather
     * than one per key.
     */
    public static void putStringValues(Context context, String sharedPreferencesName,
                                       Map<String, String> keyValueMap) {
        // A null or empty map returns before the store is opened.
        if (keyValueMap == null || keyValueMap.size() <= 0) {
            return;
        }
        SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName);
        if (sharedPreferences != null) {
            try {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    // Per the platform contract, a null value passed to putString removes that key
                    // rather than storing null.
                    for (Map.Entry<String, String> entry : keyValueMap.entrySet()) {
                        editor.putString(entry.getKey(), entry.getValue());
                    }
                    // One apply for the whole batch; if an earlier putString throws, the catch
                    // skips this and nothing from the batch is written.
                    applySharedPreference(editor);
                }
            } catch (Throwable throwable) {
            }
        }
    }

    /**
     * Removes the key from DEFAULT_FILE_NAME using the context saved by init.
     */
    public static void removeValue(String key) {
        removeValue(mContext, key);
    }

    /**
     * Opens an editor, makes no changes and commits it synchronously; the store's contents are not
     * modified.
     */
    public static void save(Context context, String sharedPreferencesName) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName);
        if (sharedPreferences != null) {
            try {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.commit();
                }
            } catch (Throwable throwable) {
            }
        }
    }

    /**
     * Removes every key in the named store and commits synchronously, so the store is empty once
     * this returns, unless the commit failed.
     */
    public static void clear(Context context, String sharedPreferencesName) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName);
        if (sharedPreferences != null) {
            try {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.clear();
                    editor.commit();
                }
            } catch (Throwable throwable) {
            }
        }
    }

    /**
     * Any Throwable returns defaultValue. Per the platform contract, a value stored under the key
     * with another type makes getBoolean throw ClassCastException, which lands here too.
     */
    public static boolean getBooleanValue(Context context, String sharedPreferencesName, String key, boolean defaultValue) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName);
            if (sharedPreferences != null) {
                return sharedPreferences.getBoolean(key, defaultValue);
            }
        } catch (Throwable throwable) {
        }
        return defaultValue;
    }

    public static float getFloatValue(Context context, String sharedPreferencesName, String key, float defaultValue) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName);
            if (sharedPreferences != null) {
                return sharedPreferences.getFloat(key, defaultValue);
            }
        } catch (Throwable throwable) {
        }
        return defaultValue;
    }

    /**
     * Example: if the key holds the String "5", getInt throws ClassCastException, the catch
     * swallows it and defaultValue is returned instead of 5.
     */
    public static int getIntValue(Context context, String sharedPreferencesName, String key, int defaultValue) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName);
            if (sharedPreferences != null) {
                return sharedPreferences.getInt(key, defaultValue);
            }
        } catch (Throwable throwable) {
        }
        return defaultValue;
    }

    public static long getLongValue(Context context, String sharedPreferencesName, String key, long defaultValue) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName);
            if (sharedPreferences != null) {
                return sharedPreferences.getLong(key, defaultValue);
            }
        } catch (Throwable throwable) {
        }
        return defaultValue;
    }

    public static String getStringValue(Context context, String sharedPreferencesName, String key, String defaultValue) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName);
            if (sharedPreferences != null) {
                return sharedPreferences.getString(key, defaultValue);
            }
        } catch (Throwable throwable) {
        }
        return defaultValue;
    }

    /**
     * Asynchronous counterpart of putBooleanValueSync: the value goes through
     * applySharedPreference, so it may not be on disk when this returns.
     */
    public static void putBooleanValue(Context context, String sharedPreferencesName, String key, boolean value) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putBoolean(key, value);
                    applySharedPreference(editor);
                }
            }
        } catch (Throwable throwable) {
        }
    }

    public static void putFloatValue(Context context, String sharedPreferencesName, String key, float value) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putFloat(key, value);
                    applySharedPreference(editor);
                }
            }
        } catch (Throwable throwable) {
        }
    }

    public static void putIntValue(Context context, String sharedPreferencesName, String key, int value) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putInt(key, value);
                    applySharedPreference(editor);
                }
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * Delegates with sync=false, so the long is applied through applySharedPreference like the
     * other non-Sync writers.
     */
    public static void putLongValue(Context context, String sharedPreferencesName, String key, long value) {

        putLongValue(context, sharedPreferencesName, key, value, false);
    }

    public static void putStringValue(Context context, String sharedPreferencesName, String key, String value) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putString(key, value);
                    applySharedPreference(editor);
                }
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * The context parameter is used but the name is fixed to DEFAULT_FILE_NAME, so this cannot
     * remove keys from other stores.
     */
    public static void removeValue(Context context, String key) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, DEFAULT_FILE_NAME);
        if (sharedPreferences != null) {
            try {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.remove(key);
                    // Removal is committed synchronously, unlike the non-Sync put methods, which
                    // apply.
                    editor.commit();
                }
            } catch (Throwable throwable) {
            }
        }
    }

    /**
     * Shared path for putLongValue and putLongValueSync; the sync flag alone decides between a
     * blocking commit and applySharedPreference.
     */
    public static void putLongValue(Context context, String sharedPreferencesName, String key, long value, boolean sync) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putLong(key, value);
                    // true means commit() blocks until the write finishes; false hands the editor
                    // to applySharedPreference, which applies and falls back to commit only if
                    // apply throws.
                    if (sync) {
                        editor.commit();
                    } else {
                        applySharedPreference(editor);
                    }
                }
            }
        } catch (Throwable throwable) {
        }
    }

}
