/*
 * Renders DinamicX templates inside an AHDXCardRootView wrapper. createView only builds the empty
 * wrapper. renderView resolves the item's template to one available in memory or locally, reuses
 * or replaces the DXRootView child for it, then binds the item's JSON through the DinamicX engine.
 * The wrapper records both the requested and the fetched template, and items whose data or
 * template cannot be resolved are hidden.
 */
package com.briretec.ahdxcontainer.render;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briretec.ahdxcontainer.api.DXCardRenderCallback;
import com.briretec.ahdxcontainer.bean.AHDXCDataItem;
import com.briretec.ahdxcontainer.bean.AHDXCTemplateInfo;
import com.briretec.ahdxcontainer.view.AHDXCardRootView;
import com.briretec.dinamicX.AlihDinamicXManager;
import com.briretec.dinamicX.utils.AHDxLog;
import com.taobao.android.dinamicx.DXResult;
import com.taobao.android.dinamicx.DXRootView;
import com.taobao.android.dinamicx.DinamicXEngine;
import com.taobao.android.dinamicx.template.download.DXTemplateItem;

/**
 * Dinamic模板渲染器
 */
public class AHDinamicXRender extends IAHDXContainerRender implements IRenderCallbackSetter {
    public static final String RENDER_TYPE = "dx";
    private static final String TAG = "AHDinamicXRender";
    private DinamicXEngine dxEngine;
    private DXCardRenderCallback renderCallback;

    public AHDinamicXRender(DinamicXEngine engine) {
        this.dxEngine = engine;
    }

    @Override
    public View createView(ViewGroup parent, String containerId, @Nullable AHDXCTemplateInfo renderObject) {
        // The template must exist here even though the wrapper itself does not depend on it;
        // without it no view is created.
        if (renderObject == null || renderObject.getDXTemplateItem() == null) {
            AHDxLog.w(TAG, "createView error, renderObject or template is null");
            return null;
        }

        AHDxLog.w(TAG, "createView");
        return new AHDXCardRootView(parent.getContext());
    }

    @Override
    public void renderView(AHDXCDataItem dataItem, final View containerView, int position) {
        if (null != renderCallback) {
            renderCallback.beforeRender(dataItem, containerView, position);
        }

        // Views not created by this render are left untouched, not even hidden.
        if (!(containerView instanceof AHDXCardRootView)) {
            return;
        }

        AHDXCardRootView rootView = (AHDXCardRootView)containerView;

        if (dataItem == null || dataItem.rawJsonObj == null) {
            AHDxLog.w(TAG, "renderView， data is null");
            containerView.setVisibility(View.GONE);
            return;
        }

        DXTemplateItem targetItem = dataItem.getDXTemplateItem();
        if (null == targetItem || !targetItem.checkValid()) {
            AHDxLog.w(TAG, "renderView， dxTemplateItem is null or notValid");
            containerView.setVisibility(View.GONE);
            return;
        }
        // The requested template is stored before fetching, so the wrapper keeps it even when the
        // fetch fails.
        rootView.setTargetTemplate(targetItem);

        AHDxLog.d(TAG, "dxTemplateItem:" + targetItem.toString());

        // fetchedTemplateItem: 内存或本地的Template信息
        DXTemplateItem fetchedTemplateItem = AlihDinamicXManager.getInstance().fetchTemplate(dxEngine, targetItem);
        // This is stored before the validity check, so a null or invalid fetched template is
        // recorded as well.
        rootView.setRenderedTemplate(fetchedTemplateItem);


        if (fetchedTemplateItem == null || !fetchedTemplateItem.checkValid()) {
            AHDxLog.w(TAG, "fetchedTemplateItem is null or not valid");
            containerView.setVisibility(View.GONE);
            return;
        }
        AHDxLog.d(TAG, "fetchedTemplateItem :" + fetchedTemplateItem.toString());

        containerView.setVisibility(View.VISIBLE);

        DXRootView dxRootView;

        // The existing child is reused only when it was built for exactly the fetched template.
        // Any other template, or no child at all, clears the wrapper and builds a new centered,
        // wrap-content DXRootView.
        if (rootView.getChildCount() > 0
                && rootView.getChildAt(0) != null
                && rootView.getChildAt(0) instanceof DXRootView
                && fetchedTemplateItem.equals(((DXRootView) rootView.getChildAt(0)).getDxTemplateItem())) {
            AHDxLog.d(TAG, "renderView, reuse body");
            dxRootView = (DXRootView) rootView.getChildAt(0);
        } else {
            AHDxLog.d(TAG, "renderView, create body");
            rootView.removeAllViews();
            DXResult<DXRootView> renderRet = dxEngine.createView(
                    containerView.getContext(), fetchedTemplateItem);
            dxRootView = renderRet.result;
            FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );
            childParams.gravity = Gravity.CENTER;
            rootView.addView(dxRootView, childParams);
        }

        JSONObject data = dataItem.rawJsonObj;

        // A forced render binds a serialized-and-reparsed copy of the data, a new object with the
        // same content, instead of the original instance.
        if (dataItem.markForceRender) {
            try {
                data = JSON.parseObject(data.toJSONString());
                // The flag is cleared only after a successful copy. If parsing fails, the original
                // data is bound and the flag stays set for the next bind.
                dataItem.markForceRender = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            AHDxLog.d(TAG, "renderView, markForceRender");
        }

        try {
            DXResult<DXRootView> ret = dxEngine.renderTemplate(dxRootView, data);
            // The appear notification is sent only when rendering returned a root view.
            if (ret.result != null) {
                // View的显示通知
                dxEngine.onRootViewAppear(ret.result);
            }
            AHDxLog.d(TAG, "renderView success");
        } catch (Exception e) {
            AHDxLog.e(TAG, "renderView error:" + fetchedTemplateItem.toString());
        }

    }

    @Override
    public void setRenderCallback(DXCardRenderCallback callback) {
        this.renderCallback = callback;
    }

}
