package com.briretec.ahdxcontainer.render;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briretec.ahdxcontainer.bean.AHDXCDataItem;
import com.briretec.ahdxcontainer.bean.AHDXCTemplateInfo;

/**
 * DXCard渲染器
 */
public abstract class IAHDXContainerRender {
    /**
     * 创建view
     * @param parent
     * @param containerId
     * @param renderObject
     * @return
     */
    abstract public View createView(@NonNull ViewGroup parent, String containerId, @Nullable AHDXCTemplateInfo renderObject);

    /**
     * view数据渲染
     * @param dataItem
     * @param contextView
     * @param position
     */
    abstract public void renderView(@NonNull AHDXCDataItem dataItem, @NonNull View contextView, int position);

    /**
     * 当view被Recycle时，调用，可以在这里做view内部资源、状态、监听等回收
     * @param targetView
     * @param dataItem
     * @param renderType
     * @param name
     * @param scopeInfo
     */
    public void onViewRecycled(View targetView, AHDXCDataItem dataItem, String renderType, String name, Object scopeInfo) {

    }
}
