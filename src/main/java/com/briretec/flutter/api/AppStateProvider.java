/*
 * Exposes the app's foreground state, the current foreground Activity, which may be null, and the
 * business environment string.
 */
package com.briretec.flutter.api;

import android.app.Activity;

import androidx.annotation.Nullable;

/**
 * App 状态接口。
 */
public interface AppStateProvider {
    boolean isAppForeground();

    @Nullable
    Activity getForegroundActivity();

    String getBizEnv();
}
