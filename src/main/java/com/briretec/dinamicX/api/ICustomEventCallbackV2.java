/*
 * Custom-event callback that receives the DinamicX event object and runtime context, both
 * non-null, plus optional arguments.
 */
package com.briretec.dinamicX.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.event.DXEvent;

public interface ICustomEventCallbackV2 {
    void handleEvent(@NonNull DXEvent event, @Nullable Object[] args, @NonNull DXRuntimeContext context);
}
