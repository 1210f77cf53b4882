/*
 * Delegates view creation and binding for native templates to the builder registered in
 * AHDXCNativeViewManager under the template name. createView resolves the name from the template
 * info, and renderView resolves it from the item's DX template item, so both names must match the
 * registration. Failures along the way are logged; createView then returns null, and renderView
 * hides the item view.
 */
package com.briretec.ahdxcontainer.render;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briretec.ahdxcontainer.api.DXCardRenderCallback;
import com.briretec.ahdxcontainer.bean.AHDXCDataItem;
import com.briretec.ahdxcontainer.bean.AHDXCTemplateInfo;
import com.briretec.ahdxcontainer.card.RenderType;
import com.briretec.dinamicX.utils.AHDxLog;
import com.taobao.android.dinamicx.DinamicXEngine;
import com.taobao.android.dinamicx.template.download.DXTemplateItem;

/**
 * native模板渲染器
 * <p>
 * * 需要在APP侧将native模板实现并通过AHDXCNativeViewManager注册，注册名称需要和模板name保持一致
 */
public class AHDinamicNativeRender extends IAHDXContainerRender implements IRenderCallbackSetter {

    public  static final String RENDER_TYPE = RenderType.RENDER_TYPE_NATIVE;
    private static final String TAG = "AHDinamicNativeRender";
    private DinamicXEngine dxEngine;
    private DXCardRenderCallback renderCallback;

    public AHDinamicNativeRender(DinamicXEngine dxEngine) {
        this.dxEngine = dxEngine;
    }

    @Override
    public View createView(@NonNull ViewGroup parent, String containerId, @Nullable AHDXCTemplateInfo renderObject) {
        if (renderObject == null || TextUtils.isEmpty(renderObject.name)) {
            AHDxLog.e(TAG, "createView error, renderObject or name is null");
            return null;
        }

        AHDxLog.d(TAG, "createView, name:" + renderObject.name);

        IAHDXCNativeViewBuilder nativeViewBuilder = AHDXCNativeViewManager
                .getInstance().getRender(renderObject.name);
        if (null == nativeViewBuilder) {
            AHDxLog.e(TAG, "createView error, nativeViewBuilder is null, name:" + renderObject.name);
            return null;
        }
        // Exceptions thrown by the builder are logged here rather than propagated, and null is
        // returned just as for a missing builder.
        try {
            return nativeViewBuilder.createView(parent, containerId, renderObject);
        } catch (Exception e) {
            AHDxLog.e(TAG, "createView error:" + e.toString());
        }
        return null;
    }

    @Override
    public void renderView(@NonNull AHDXCDataItem dataItem, @NonNull View contextView, int position) {
        // The callback runs before any checks, so it also sees items that are then hidden for
        // missing data or a missing builder.
        if (null != renderCallback) {
            renderCallback.beforeRender(dataItem, contextView, position);
        }

        // Missing data hides the item view. A successful bind sets it back to VISIBLE.
        if (dataItem == null || dataItem.rawJsonObj == null) {
            AHDxLog.e(TAG, "renderView， data is null");
            contextView.setVisibility(View.GONE);
            return;
        }

        DXTemplateItem targetItem = dataItem.getDXTemplateItem();
        if (null == targetItem || TextUtils.isEmpty(targetItem.name)) {
            AHDxLog.e(TAG, "renderView， dxTemplateItem is null or notValid");
            contextView.setVisibility(View.GONE);
            return;
        }

        IAHDXCNativeViewBuilder nativeViewBuilder = AHDXCNativeViewManager
                .getInstance().getRender(targetItem.name);
        // A template name with no registered builder hides the view, the same as missing data
        // does.
        if (null == nativeViewBuilder) {
            AHDxLog.e(TAG, "createView error, nativeViewBuilder is null, name:" + targetItem.name);
            contextView.setVisibility(View.GONE);
            return;
        }

        AHDxLog.d(TAG, "renderView, name:" + targetItem.name);
        // Visibility is set before the builder runs, so a builder can still change it during its
        // own bind.
        contextView.setVisibility(View.VISIBLE);
        try {
            // Builder exceptions are logged and swallowed; the view then stays VISIBLE with
            // whatever the builder managed to set.
            nativeViewBuilder.renderView(dataItem, contextView, position);
        } catch (Exception e) {
            AHDxLog.e(TAG, "renderView error:" + e.toString());
        }
    }

    @Override
    public void setRenderCallback(DXCardRenderCallback callback) {
        this.renderCallback = callback;
    }


}
