/*
 * A subclass overrides this empty hook to see a data item, its native view and the page index
 * before that item is rendered.
 */
package com.briretec.ahdxcontainer.api;

import android.view.View;

import androidx.annotation.NonNull;

import com.briretec.ahdxcontainer.bean.AHDXCDataItem;

public abstract class DXCardRenderCallback {
    public void beforeRender(AHDXCDataItem dataItem, @NonNull View nativeView, int abstractPageIndex){
    }
}
