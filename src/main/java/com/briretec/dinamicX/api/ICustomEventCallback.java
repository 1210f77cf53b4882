/*
 * Deprecated custom-event callback taking an event name, optional arguments and an optional parent
 * view.
 */
package com.briretec.dinamicX.api;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@Deprecated
public interface ICustomEventCallback {
    void handleEvent(@NonNull String name, @Nullable Object[] args, @Nullable View parentView);
}
