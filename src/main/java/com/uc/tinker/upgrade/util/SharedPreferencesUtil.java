/*
 * Reads and writes string values in named SharedPreferences files, defaulting to
 * "tinker_updater_sdk", through SharedPreferencesUtils. init must run first because every access
 * goes through the stored context. Both the read and write paths catch any Throwable, so failures
 * surface only as default values or lost writes.
 */
package com.uc.tinker.upgrade.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.android.newsharedpreferences.SharedPreferencesUtils;

/**
 * 热更新 sp 工具类
 */
public class SharedPreferencesUtil {

    public static final String DEFAULT_FILE_NAME = "tinker_updater_sdk";
    /**
     * Holds the application context rather than the caller's, so keeping it in a static field does
     * not retain an activity.
     */
    private static Context mContext;

    /**
     * init
     * @param context Application Context
     */
    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * 默认方式的获取 SharedPreferences 实例
     */
    public static SharedPreferences getSharedPreferences(String name) {
        return SharedPreferencesUtils.getSharedPreferences(mContext, name);
    }

    /**
     * The two-argument forms use DEFAULT_FILE_NAME, so getStringValue("k", "d") reads key k from
     * tinker_updater_sdk.
     */
    public static String getStringValue(String key, String defValue) {
        return getStringValue(DEFAULT_FILE_NAME, key, defValue);
    }

    public static void putStringValue(String key, String value) {
        putStringValue(DEFAULT_FILE_NAME, key, value);
    }

    public static String getStringValue(String sharePreferencesName, String key,
                                        String defValue) {
        try {
            SharedPreferences sp = getSharedPreferences(sharePreferencesName);
            if (sp != null) {
                return sp.getString(key, defValue);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached when the preferences are null or loading threw, so the caller gets its default
        // back.
        return defValue;
    }

    public static void putStringValue(String sharePreferencesName, String key,
                                      String value) {
        try {
            SharedPreferences sp = getSharedPreferences(sharePreferencesName);
            if (sp != null) {
                SharedPreferences.Editor edit = sp.edit();
                if (edit != null) {
                    edit.putString(key, value);
                    // The write goes through apply, so this call can return before the value
                    // reaches disk.
                    applySharedPreference(edit);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @SuppressLint({ "ApplySharedPref", "ObsoleteSdkInt" })
    public static void applySharedPreference(SharedPreferences.Editor editor) {
        if (editor != null) {
            try {
                editor.apply();
            } catch (Throwable e) {
                // commit runs only as a fallback when apply throws, and it writes synchronously.
                editor.commit();
            }
        }
    }
}
