/*
 * Fans the beforeRender event out to a list of registered render callbacks. Each callback is
 * isolated, so an exception thrown by one is logged and the rest still run. Callbacks are kept in
 * registration order. Nulls are ignored on add and skipped on dispatch.
 */
package com.briretec.ahdxcontainer.view;

import android.view.View;

import androidx.annotation.NonNull;

import com.briretec.ahdxcontainer.api.DXCardRenderCallback;
import com.briretec.ahdxcontainer.bean.AHDXCDataItem;
import com.briretec.dinamicX.utils.AHDxLog;

import java.util.ArrayList;
import java.util.List;

class SafeRenderCallback
extends DXCardRenderCallback {
    private static final String TAG = "SafeRenderCallback";
    private List<DXCardRenderCallback> renderCallbackList = new ArrayList<DXCardRenderCallback>();

    public SafeRenderCallback() {
    }

    /**
     * Duplicates are kept, so a callback added twice is called twice per render.
     */
    public void addRenderCallback(DXCardRenderCallback renderCallback) {
        if (renderCallback == null) {
            return;
        }
        this.renderCallbackList.add(renderCallback);
    }

    @Override
    public void beforeRender(AHDXCDataItem dataItem, @NonNull View nativeView, int abstractPageIndex) {
        for (DXCardRenderCallback callback : this.renderCallbackList) {
            if (callback == null) continue;
            try {
                callback.beforeRender(dataItem, nativeView, abstractPageIndex);
            }
            catch (Exception exception) {
                exception.printStackTrace();
                AHDxLog.e(TAG, "beforeRender error:" + exception.toString());
            }
        }
    }

    public void clearRenderCallback() {
        this.renderCallbackList.clear();
    }

    /**
     * Removes only the first entry that equals the argument, so a callback added twice needs two
     * calls.
     */
    public void removeRenderCallback(DXCardRenderCallback renderCallback) {
        if (renderCallback == null) {
            return;
        }
        this.renderCallbackList.remove(renderCallback);
    }
}
