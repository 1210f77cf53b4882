/*
 * Holds one static Context set by initialize and returned by getContext, which gives null before
 * the first initialize; a repeated initialize logs a note and replaces the stored context.
 */
package com.briretec.dinamicX.utils;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * 保存上下文Context
 */
public class UtilsContext {
    private static Context sAppContext;

    public static Context getContext() {
        return sAppContext;
    }

    public static void initialize(@NonNull Context context) {
        if (sAppContext != null) {
            AHDxLog.i("UtilsContext", "sAppContext has been initialized!");
        }
        sAppContext = context;
    }
}
