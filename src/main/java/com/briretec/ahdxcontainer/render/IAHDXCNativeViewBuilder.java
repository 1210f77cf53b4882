package com.briretec.ahdxcontainer.render;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briretec.ahdxcontainer.bean.AHDXCDataItem;
import com.briretec.ahdxcontainer.bean.AHDXCTemplateInfo;

/**
 * 用于构造native模板view
 *
 * 需要在APP侧将native模板实现并通过AHDXCNativeViewManager注册，注册名称需要和模板name保持一致
 */
public abstract class IAHDXCNativeViewBuilder {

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
}
