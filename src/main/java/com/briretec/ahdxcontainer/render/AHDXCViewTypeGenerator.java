/*
 * Assigns RecyclerView view-type numbers to template type names. For each number it keeps the
 * render type, template info and full-span flag taken from the first item seen with that name.
 * modelToViewType must run for an item before any lookup by number can find it.
 */
package com.briretec.ahdxcontainer.render;

import android.text.TextUtils;
import android.util.SparseArray;

import com.briretec.ahdxcontainer.bean.AHDXCDataItem;
import com.briretec.ahdxcontainer.bean.AHDXCTemplateInfo;
import com.briretec.dinamicX.utils.DXDataUtils;

import java.util.HashMap;

/**
 * 负责对view types做管理，服务于RecyclerView，依赖于Model
 *
 * 通过ModelRenderType和TemplateName生成ViewType
 */
public class AHDXCViewTypeGenerator {
    public static final int DX_VIEW_TYPE_MODEL_ERROR = -2; // 渲染model类型不匹配
    public static final int DX_VIEW_TYPE_MODEL_RENDER_TYPE_ERROR = -3; // model不支持的RenderType
    public static final int DX_VIEW_TYPE_MODEL_NO_RENDER_ERROR = -4; // renderManager中找不到对应的render
    public static final int DX_NO_TEMPLATE_VIEW_TYPE = -1;

    // 自增生成
    private int viewTypeCounter = 0;
    private HashMap<String, Integer> templateTypeName2ViewType = new HashMap<>(128);
    private android.util.SparseArray<String> viewType2Span = new android.util.SparseArray<>();
    private android.util.SparseArray<AHDXCTemplateInfo> viewType2RenderObject = new android.util.SparseArray<>();
    private SparseArray<String> viewType2RenderType = new SparseArray<>();
    private SparseArray<String> viewType2templateTypeName = new SparseArray<>();

    public AHDXCTemplateInfo getRenderObject(int viewType) {
        return viewType2RenderObject.get(viewType);
    }

    public String getRenderType(int viewType) {
        return viewType2RenderType.get(viewType);
    }

    public String getTemplateTypeName(int viewType) {
        return viewType2templateTypeName.get(viewType);
    }

    public int getViewTypeByTemplateType(String templateTypeName) {
        if (templateTypeName2ViewType.containsKey(templateTypeName)) {
            return templateTypeName2ViewType.get(templateTypeName);
        } else {
            // 0 means the name has not been registered, since assigned types start at 1.
            return 0;
        }
    }

    /**
     * A missing or empty span string for this type falls back to defaultIsSpan; otherwise the
     * string is parsed, with the default passed along as fallback.
     */
    public boolean isFullSpanByViewType(int viewType, boolean defaultIsSpan) {
        String spanEx = viewType2Span.get(viewType);
        if (TextUtils.isEmpty(spanEx)) {
            return defaultIsSpan;
        }
        return DXDataUtils.safeParseBoolean(spanEx, defaultIsSpan);
    }


    public void modelToViewType(int dataPosition, AHDXCDataItem modelItem) {
        if (modelItem == null) {
            return;
        }
        AHDXCTemplateInfo renderObject = modelItem.templateInfo;
        if (renderObject == null) {
            return;
        }

        String renderType = modelItem.getRenderType();
        String type = renderObject.getTypeName();
        // Only the first item with a given type name registers it, and later items with that name
        // leave the stored values unchanged. Example: items named a, b, a get types 1, 2, 1.
        if (!templateTypeName2ViewType.containsKey(type)) {
            templateTypeName2ViewType.put(type, ++viewTypeCounter);
            viewType2RenderType.put(viewTypeCounter, renderType);
            viewType2templateTypeName.put(viewTypeCounter, type);
            viewType2RenderObject.put(viewTypeCounter, renderObject);
            viewType2Span.put(viewTypeCounter, renderObject.getIsFullSpan());
        }
    }

    public void removeViewType(String templateId) {
        // Only the name-to-type entry is dropped. The next modelToViewType for this name therefore
        // assigns a new number, while the old number's data stays in the arrays.
        templateTypeName2ViewType.remove(templateId);
    }

    /**
     * The counter is not cleared, so types assigned after a reset continue from the last number.
     */
    public void reset() {
        viewType2Span.clear();
        viewType2RenderObject.clear();
        viewType2templateTypeName.clear();
        viewType2RenderType.clear();
        templateTypeName2ViewType.clear();
    }


}
