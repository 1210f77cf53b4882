package com.taobao.alijk.storage;

import android.content.Context;

import com.taobao.selvodor.GlobalConfig;

/**
 * The signed-in doctor's count of unsigned items, kept in preferences until the doctor signs out.
 */
public class UnsignedCountStorage {
    private static final String PREFS = "alijk_unsigned_count";
    private static final UnsignedCountStorage sInstance = new UnsignedCountStorage();

    private UnsignedCountStorage() {
    }

    public static UnsignedCountStorage getInstance() {
        return sInstance;
    }

    public void clearCount() {
        GlobalConfig.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
