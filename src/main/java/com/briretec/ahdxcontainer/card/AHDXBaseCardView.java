/*
 * Hosts one DinamicX card inside a FrameLayout. bindData stores the requested template and data,
 * then resolves the template through the engine named by getEngineIdentifier. It then reuses or
 * recreates a DXRootView child and renders the data into it. When the data is empty, the template
 * cannot be fetched or rendering fails, downgrade puts in the subclass's fallback view or clears
 * the card. needNotify and reRenderView let a caller react to later template downloads by
 * rebinding the stored target with the stored data, and both content paths treat the child at
 * index 0 as the current content.
 */
package com.briretec.ahdxcontainer.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briretec.ahdxcontainer.utils.MapUtil;
import com.briretec.dinamicX.AlihDinamicXManager;
import com.briretec.dinamicX.utils.AHDxLog;
import com.taobao.android.dinamicx.DXRootView;
import com.taobao.android.dinamicx.DinamicXEngine;
import com.taobao.android.dinamicx.template.download.DXTemplateItem;

import java.util.List;

public abstract class AHDXBaseCardView extends FrameLayout {

    private static final String LOG_TAG = "AHDXBaseCardView";
    /**
     * Applied to every rendered DXRootView during bindData, so a value set through
     * setRenderClipChildren also reaches root views rendered later.
     */
    private boolean renderViewClipChildren = true;
    /**
     * Template requested by the last accepted bindData call; needNotify and reRenderView read it.
     */
    private DXTemplateItem targetTemplateItem;
    /**
     * Data from the last accepted bindData call; reRenderView rebinds with it.
     */
    private JSONObject targetRenderData;
    /**
     * Template the engine returned for the target, which can differ from the target or be null;
     * what gets created and rendered is this one, not the target.
     */
    private DXTemplateItem fetchedTemplate;
    private static final String CUSTOMUT_STATUS_SUCCESS = "0";
    private static final String CUSTOMUT_STATUS_FAILER = "1";
    private static final String CUSTOMUT_STATUS_DOWNGRADE_NATIVE = "2";
    private static final String CUSTOMUT_STATUS_DOWNGRADE_NO_NATIVE = "3";
    private static final String CUSTOMUT_STATUS_NO_TEMPLATE = "4";

    public AHDXBaseCardView(@NonNull Context context) {
        this(context, null);
    }

    public AHDXBaseCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 降级方案
     */
    private void downgrade(DXTemplateItem templateItem, JSONObject data) {
        // A null fallback leaves the card empty rather than keeping a stale DX view.
        View view = getDowngradeView(templateItem, data);
        if (view == null) {
            removeAllViews();
            return;
        }

        View original = getChildAt(0);
        // 判断下当前的view是否是对应的downgrade view
        if (original == null || original.getClass() != view.getClass()) {
            removeAllViews();
            LayoutParams layoutParams = getChildLayoutParams();
            // A subclass may return null here, and then addView uses FrameLayout's default params.
            if (layoutParams != null) {
                addView(view, layoutParams);
            } else {
                addView(view);
            }
        }
    }

    /**
     * 是否使用target 的模板
     */
    private boolean isUseTargetTemplate() {
        // 最新模板信息有效
        if (fetchedTemplate != null && fetchedTemplate.checkValid()){
            // True only when the fetched template equals the requested one, so the requested
            // template is already in use and needNotify reports no update.
            if (targetTemplateItem != null && targetTemplateItem.checkValid()){
                if (targetTemplateItem.equals(fetchedTemplate)){
                    // 同版本不更新
                    return true;
                }
            };

        }
        // Reached when either template is missing or invalid, or when they differ.
        return false;
    }

    /**
     * 模板信息转字符串，用于日志
     */
    private String templateToString(DXTemplateItem item) {
        // Null is written as the word "null" so log lines can still be built.
        if (item == null){
            return "null";
        }else {
            return item.toString();
        }
    }

    /**
     * 设置数据
     */
    public final void bindData(DXTemplateItem inputTemplateInfo, JSONObject inputDataDict) {
        // Only a valid template with non-null data is accepted; otherwise the card goes GONE and
        // keeps the previous target and data.
        if (inputTemplateInfo != null && inputTemplateInfo.checkValid() && inputDataDict != null){
            targetTemplateItem = inputTemplateInfo;
            targetRenderData = inputDataDict;

            // Makes the card visible again after an earlier rejected bind set it GONE.
            setVisibility(View.VISIBLE);

            DinamicXEngine dxEngine = AlihDinamicXManager.getInstance().getDxEngine(getEngineIdentifier());
            // The engine may hand back a template other than the one asked for, or null.
            fetchedTemplate = AlihDinamicXManager.getInstance().fetchTemplate(dxEngine, targetTemplateItem);

            // An empty data map downgrades even when the template is available; downgrade then
            // receives the fetched template, which may be null.
            if (MapUtil.isEmpty(inputDataDict) || fetchedTemplate == null || !fetchedTemplate.checkValid()) {
                AHDxLog.e(LOG_TAG, templateToString(targetTemplateItem) + "bindData downgrade1");
                downgrade(fetchedTemplate, inputDataDict);
            } else {
                try {
                    View mExistView = getChildAt(0);

                    // 当前的view模板和新的不一致，重新创建view
                    if (mExistView == null || !(mExistView instanceof DXRootView) || !fetchedTemplate.equals(((DXRootView)mExistView).getDxTemplateItem())){
                        removeAllViews();
                        mExistView = (View) dxEngine.createView(getContext(), fetchedTemplate).result;
                        LayoutParams layoutParams = getChildLayoutParams();
                        if (layoutParams != null) {
                            addView(mExistView, layoutParams);
                        } else {
                            addView(mExistView);
                        }
                    }

                    // Renders into the reused or new root view; a null result or any exception
                    // falls through to the downgrade below.
                    DXRootView renderView = (DXRootView) dxEngine.renderTemplate((DXRootView) mExistView, inputDataDict).result;
                    if (renderView != null) {
                        renderView.setClipChildren(renderViewClipChildren);
                        renderView.setClipToPadding(renderViewClipChildren);
                        // Tells the engine the root view is showing; the return skips the
                        // downgrade.
                        dxEngine.onRootViewAppear(renderView);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached only when rendering returned null or threw.
                downgrade(fetchedTemplate, inputDataDict);
            }
        } else {
            setVisibility(View.GONE);
            AHDxLog.e(LOG_TAG, "inputTemplateInfo is null, set setVisibility gone");
        }
    }

    /**
     * Subclasses pick, by identifier, which DinamicX engine instance renders this card.
     */
    public abstract String getEngineIdentifier();

    /**
     * Default gives the child WRAP_CONTENT in both directions; a null return makes addView fall
     * back to its own defaults.
     */
    public FrameLayout.LayoutParams getChildLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Fallback hook; the default null makes downgrade simply empty the card.
     */
    public View getDowngradeView(DXTemplateItem itemData, JSONObject dxJSONObject) {
        return null;
    }

    /**
     * Returns true when the list holds an item with the target's name and version, unless the
     * fetched template already equals the target. For example, if bindData fetched a template not
     * equal to the target and the list contains an item with the target's name and version, the
     * result is true.
     */
    public final boolean needNotify(List<DXTemplateItem> fetchedTemplateItems) {
        if (isUseTargetTemplate()) {
            return false;
        }
        // A null or empty list, or a missing or invalid target, gives false.
        if (targetTemplateItem != null && targetTemplateItem.checkValid() && fetchedTemplateItems != null && fetchedTemplateItems.size() > 0) {
            for (DXTemplateItem item : fetchedTemplateItems) {
                // 匹配是否存在 需要更新的模板信息
                if (item != null && targetTemplateItem.name.equals(item.name) && targetTemplateItem.version == item.version) {
                    AHDxLog.d(LOG_TAG, "needNotify true, template name :" + targetTemplateItem.name);
                    return true;
                }
            }
        }
        return false;
    }

    public void reRenderView(boolean markForceRender) {
        // Without forcing, the same JSONObject instance is passed again.
        JSONObject inputData = targetRenderData;
        if (markForceRender) {
            try {
                // A forced render copies the data through a JSON round trip so bindData gets a new
                // object with the same content; if this throws, the stored object is used.
                inputData = JSON.parseObject(targetRenderData.toJSONString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            AHDxLog.d(LOG_TAG, "renderView, markForceRender");
        }

        // Rebinds through the full bindData path; before any accepted bindData both stored fields
        // are null, so the card is set GONE.
        bindData(targetTemplateItem, inputData);
    }

    /**
     * Takes effect on this container at once and on the DX root view at the next render.
     */
    public void setRenderClipChildren(boolean value){
        renderViewClipChildren = value;
        this.setClipChildren(value);
        this.setClipToPadding(value);
    }
}
