/*
 * Keeps one keyboard height in pixels, looked up from a static in-memory value, then
 * SharedPreferences, then a default computed from the screen. save writes both layers and clear
 * resets both, so after clear get returns the computed default.
 */
package com.taobao.selvodor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics;

import lombok.SneakyThrows;

/**
 * 原生键盘高度缓存（SharedPreferences 持久化 + 内存缓存）
 * 无缓存时返回根据屏幕高度计算的默认高度
 */
public class KeyboardHeightCache {

    private static final String PREF_NAME = "selvodor_keyboard_cache";
    private static final String KEY_HEIGHT_PORTRAIT = "keyboard_height_portrait";

    /**
     * Zero means nothing cached in memory; get fills it from preferences on the first stored hit.
     */
    private static int sMemoryHeight = 0;
    private static final int DEFAULT_HEIGHT_DP = 260;

    /**
     * 获取缓存的键盘高度
     * 优先内存缓存 -> SharedPreferences -> 根据屏幕高度动态计算
     */
    public static int get(Context context) {
        if (sMemoryHeight > 0) {
            return sMemoryHeight;
        }

        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        int saved = prefs.getInt(KEY_HEIGHT_PORTRAIT, 0);
        if (saved > 0) {
            sMemoryHeight = saved;
            return saved;
        }

        return getDefaultHeight(context);
    }

    /**
     * 保存键盘高度到内存 + SharedPreferences
     */
    public static void save(Context context, int height) {
        // Non-positive heights are ignored, so any stored height is positive; the memory value
        // changes at once while apply writes to disk asynchronously.
        if (height <= 0) return;
        sMemoryHeight = height;
        context.getApplicationContext()
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putInt(KEY_HEIGHT_PORTRAIT, height)
                .apply();
    }

    /**
     * 清除缓存（调用后下次 get() 会返回动态计算的默认高度）
     */
    public static void clear(Context context) {
        sMemoryHeight = 0;
        context.getApplicationContext()
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .remove(KEY_HEIGHT_PORTRAIT)
                .apply();
    }

    /**
     * Lets checked exceptions from the screen height lookup escape without being declared.
     */
    @SneakyThrows
    private static int getDefaultHeight(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int screenHeight = DisplayMetrics.getheightPixels(context.getResources().getDisplayMetrics());

        // The result is the larger of 260dp rounded to pixels and 38% of screen height; for
        // density 3 and a 2400px screen that is max(912, 780) = 912.
        int fixedDefault = (int) (DEFAULT_HEIGHT_DP * density + 0.5f);
        int ratioBased = (int) (screenHeight * 0.38f);
        return Math.max(ratioBased, fixedDefault);
    }
}
