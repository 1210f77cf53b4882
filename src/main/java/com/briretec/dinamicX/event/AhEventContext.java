/*
 * Mutable holder for the Android context, rendered view and DinamicX runtime context of one event.
 * All three start null until their setters are called, including the runtime context, whose getter
 * is not marked Nullable.
 */
package com.briretec.dinamicX.event;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import com.taobao.android.dinamicx.DXRuntimeContext;

public class AhEventContext {
    private Context context;
    private View renderView;
    private DXRuntimeContext dxRuntimeContext;

    @Nullable
    public Context getContext() {
        return context;
    }

    public DXRuntimeContext getDxRuntimeContext() {
        return dxRuntimeContext;
    }

    @Nullable
    public View getRenderView() {
        return renderView;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setDxRuntimeContext(DXRuntimeContext dxRuntimeContext) {
        this.dxRuntimeContext = dxRuntimeContext;
    }

    public void setRenderView(View renderView) {
        this.renderView = renderView;
    }
}
