/*
 * Thin static layer over Android SharedPreferences; each file is opened in private mode from the
 * application returned by GlobalConfig.getApplication(). The single-key overloads forward to the
 * file-named versions with DEFAULT_FILE_NAME, so "debug_tools_pref" is where DeveloperManager's
 * settings land. Reads fall back to the caller's default and writes are dropped when an exception
 * occurs inside their try, with the Throwable logged under TAG. Writes go through apply, which
 * updates memory at once and disk in the background; putLongValueSync is the exception and commits
 * synchronously.
 */
package com.briretec.debug_tools.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.taobao.selvodor.GlobalConfig;
import com.taobao.diandian.util.AHLog;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class SharedPreferencesUtil {
    public static final String DEFAULT_FILE_NAME = "debug_tools_pref";
    private static final String TAG = "SharedPreferencesUtil";

    /**
     * apply
     */
    @SuppressLint({"ApplySharedPref", "ObsoleteSdkInt"})
    public static void applySharedPreference(SharedPreferences.Editor editor) {
        // A null editor is ignored; apply returns nothing, so a failed disk write is not reported
        // to the caller.
        if (editor == null) {
            return;
        }
        editor.apply();
    }

    /**
     * Empties the whole default file, including every DeveloperManager key, so the next initEnv
     * falls back to its arguments.
     */
    public static void clear() {
        clear(DEFAULT_FILE_NAME);
    }

    public static boolean getBooleanValue(String key, boolean defaultValue) {
        return getBooleanValue(DEFAULT_FILE_NAME, key, defaultValue);
    }

    public static float getFloatValue(String key, float defaultValue) {
        return getFloatValue(DEFAULT_FILE_NAME, key, defaultValue);
    }

    public static int getIntValue(String key, int defaultValue) {
        return getIntValue(DEFAULT_FILE_NAME, key, defaultValue);
    }

    public static long getLongValue(String key, long defaultValue) {
        return getLongValue(DEFAULT_FILE_NAME, key, defaultValue);
    }

    /**
     * Every helper looks the file up again on each call rather than holding a reference;
     * MODE_PRIVATE limits the file to this app.
     */
    public static SharedPreferences getSharedPreferences(String pref_name) {
        return GlobalConfig.getApplication().getSharedPreferences(pref_name,
                Context.MODE_PRIVATE);
    }

    public static String getStringValue(String key, String defaultValue) {
        return getStringValue(DEFAULT_FILE_NAME, key, defaultValue);
    }

    /**
     * Returns false both when the key is absent and when the lookup throws, so the two cases
     * cannot be told apart.
     */
    public static boolean isExistKey(String pref_name, String key) {
        boolean isExist = false;
        try {
            SharedPreferences pref = getSharedPreferences(pref_name);
            if (pref != null) {
                isExist = pref.contains(key);
            }
        } catch (Throwable e) {
            AHLog.Loge(TAG, "isExistKey", e);
        }
        return isExist;
    }

    public static void putBooleanValue(String key, boolean value) {
        putBooleanValue(DEFAULT_FILE_NAME, key, value);
    }

    public static void putFloatValue(String key, float value) {
        putFloatValue(DEFAULT_FILE_NAME, key, value);
    }

    public static void putIntValue(String key, int value) {
        putIntValue(DEFAULT_FILE_NAME, key, value);
    }

    public static void putLongValue(String key, long value) {
        putLongValue(DEFAULT_FILE_NAME, key, value);
    }

    /**
     * Only long values have a synchronous variant; the commit blocks the calling thread until the
     * write finishes.
     */
    public static void putLongValueSync(String pref_name, String key, long value) {
        putLongValue(pref_name, key, value, true);
    }

    public static void putStringValue(String key, String value) {
        putStringValue(DEFAULT_FILE_NAME, key, value);
    }

    /**
     * All entries share one editor and one apply, so the batch lands together; a null or empty map
     * does nothing, and a null value removes its key, as Editor.putString does with null. Here,
     * and in save, clear and removeValue, getSharedPreferences sits outside the try, so a throw
     * from it reaches the caller.
     */
    public static void putStringValues(String pref_name, Map<String, String> values) {
        if (values != null && values.size() > 0) {
            SharedPreferences pref = getSharedPreferences(pref_name);
            if (pref != null) {
                try {
                    Editor editor = pref.edit();
                    if (editor == null) {
                        return;
                    }
                    Set<Entry<String, String>> entries = values.entrySet();
                    for (Entry<String, String> entry : entries) {
                        editor.putString(entry.getKey(), entry.getValue());
                    }
                    applySharedPreference(editor);
                } catch (Throwable e) {
                    AHLog.Loge(TAG, "putStringValues", e);
                }
            }
        }
    }

    public static void removeValue(String key) {
        removeValue(DEFAULT_FILE_NAME, key);
    }

    /**
     * Opens an editor and applies it with no pending changes.
     */
    @SuppressLint("ApplySharedPref")
    public static void save(String pref_name) {
        SharedPreferences pref = getSharedPreferences(pref_name);
        if (pref != null) {
            try {
                Editor editor = pref.edit();
                if (editor != null) {
                    editor.apply();
                }
            } catch (Throwable e) {
                AHLog.Loge(TAG, "save", e);
            }
        }
    }

    @SuppressLint("ApplySharedPref")
    public static void clear(String pref_name) {
        SharedPreferences pref = getSharedPreferences(pref_name);
        if (pref != null) {
            try {
                Editor editor = pref.edit();
                if (editor != null) {
                    // clear() marks every key for removal, and apply then empties the file in
                    // memory at once.
                    editor.clear();
                    editor.apply();
                }
            } catch (Throwable e) {
                AHLog.Loge(TAG, "clear", e);
            }
        }
    }

    /**
     * If the key holds another type, for example an int 1 written by putIntValue, getBoolean
     * throws ClassCastException; that is caught and logged, and defaultValue is returned. The
     * float, int, long and string readers behave the same way.
     */
    public static boolean getBooleanValue(String pref_name, String key,
                                   boolean defaultValue) {
        boolean value = defaultValue;
        try {
            SharedPreferences pref = getSharedPreferences(pref_name);
            if (pref != null) {
                value = pref.getBoolean(key, defaultValue);
            }
        } catch (Throwable e) {
            AHLog.Loge(TAG, "getBooleanValue", e);
        }
        return value;
    }

    public static float getFloatValue(String pref_name, String key,
                               float defaultValue) {
        float value = defaultValue;
        try {
            SharedPreferences pref = getSharedPreferences(pref_name);
            if (pref != null) {
                value = pref.getFloat(key, defaultValue);
            }
        } catch (Throwable e) {
            AHLog.Loge(TAG, "getFloatValue", e);
        }
        return value;
    }

    public static int getIntValue(String pref_name, String key, int defaultValue) {
        int value = defaultValue;
        try {
            SharedPreferences pref = getSharedPreferences(pref_name);
            if (pref != null) {
                value = pref.getInt(key, defaultValue);
            }
        } catch (Throwable e) {
            AHLog.Loge(TAG, "getIntValue", e);
        }
        return value;
    }

    public static long getLongValue(String pref_name, String key, long defaultValue) {
        long value = defaultValue;
        try {
            SharedPreferences pref = getSharedPreferences(pref_name);
            if (pref != null) {
                value = pref.getLong(key, defaultValue);
            }
        } catch (Throwable e) {
            AHLog.Loge(TAG, "getLongValue", e);
        }
        return value;
    }

    /**
     * With a null default, a missing key returns null.
     */
    public static String getStringValue(String pref_name, String key, String defaultValue) {
        String value = defaultValue;
        try {
            SharedPreferences pref = getSharedPreferences(pref_name);
            if (pref != null) {
                value = pref.getString(key, defaultValue);
            }
        } catch (Throwable e) {
            AHLog.Loge(TAG, "getStringValue", e);
        }
        return value;
    }

    /**
     * Each put opens its own editor and applies it, so two consecutive calls are two separate
     * writes, not one batch.
     */
    public static void putBooleanValue(String pref_name, String key,
                                boolean value) {
        try {
            SharedPreferences pref = getSharedPreferences(pref_name);
            if (pref != null) {
                Editor editor = pref.edit();
                if (editor != null) {
                    editor.putBoolean(key, value);
                    applySharedPreference(editor);
                }
            }
        } catch (Throwable e) {
            AHLog.Loge(TAG, "putBooleanValue", e);
        }
    }

    public static void putFloatValue(String pref_name, String key, float value) {
        try {
            SharedPreferences pref = getSharedPreferences(pref_name);
            if (pref != null) {
                Editor editor = pref.edit();
                if (editor != null) {
                    editor.putFloat(key, value);
                    applySharedPreference(editor);
                }
            }
        } catch (Throwable e) {
            AHLog.Loge(TAG, "putFloatValue", e);
        }
    }

    public static void putIntValue(String pref_name, String key, int value) {
        try {
            SharedPreferences pref = getSharedPreferences(pref_name);
            if (pref != null) {
                Editor editor = pref.edit();
                if (editor != null) {
                    editor.putInt(key, value);
                    applySharedPreference(editor);
                }
            }
        } catch (Throwable e) {
            AHLog.Loge(TAG, "putIntValue", e);
        }
    }

    /**
     * Takes the asynchronous apply path; putLongValueSync is the caller that passes commit as
     * true.
     */
    public static void putLongValue(String pref_name, String key, long value) {
        putLongValue(pref_name, key, value, false);
    }

    public static void putStringValue(String pref_name, String key, String value) {
        try {
            SharedPreferences pref = getSharedPreferences(pref_name);
            if (pref != null) {
                Editor editor = pref.edit();
                if (editor != null) {
                    editor.putString(key, value);
                    applySharedPreference(editor);
                }
            }
        } catch (Throwable e) {
            AHLog.Loge(TAG, "putStringValue", e);
        }
    }

    @SuppressLint("ApplySharedPref")
    public static void removeValue(String pref_name, String key) {
        SharedPreferences pref = getSharedPreferences(pref_name);
        if (pref != null) {
            try {
                Editor editor = pref.edit();
                if (editor != null) {
                    editor.remove(key);
                    editor.apply();
                }
            } catch (Throwable e) {
                AHLog.Loge(TAG, "removeValue", e);
            }
        }
    }

    @SuppressLint("ApplySharedPref")
    public static void putLongValue(String pref_name, String key, long value,
                                     boolean commit) {
        try {
            SharedPreferences pref = getSharedPreferences(pref_name);
            if (pref != null) {
                Editor editor = pref.edit();
                if (editor != null) {
                    editor.putLong(key, value);
                    // commit writes synchronously and returns whether it succeeded, and that
                    // result is not used here; apply returns at once.
                    if (commit) {
                        editor.commit();
                    } else {
                        applySharedPreference(editor);
                    }
                }
            }
        } catch (Throwable e) {
            AHLog.Loge(TAG, "putLongValue", e);
        }
    }
}
