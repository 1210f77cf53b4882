/*
 * One entry of the container's render list. It pairs placement and business fields with an
 * AHDXCTemplateInfo and forwards most template questions to it. Every forwarding method first
 * checks templateInfo for null and returns a fallback instead of calling through: null, an empty
 * string or the caller's default. getRenderType reduces the raw renderType string to one of two
 * RenderType constants. isDataValid combines the template name check with the DX template check
 * from getDXTemplateItem.
 */
package com.briretec.ahdxcontainer.bean;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.briretec.ahdxcontainer.card.RenderType;
import com.briretec.client.view.recyclerview.AHAdapterItemType;
import com.taobao.android.dinamicx.template.download.DXTemplateItem;

public class AHDXCDataItem implements AHAdapterItemType {

    //数据id 用于全局替换
    public String dataId;
    //渲染区域标识
    public String renderIndex;
    //渲染类型 0:native渲染 1:DX渲染
    public String renderType;
    //具体模板信息数据
    public AHDXCTemplateInfo templateInfo;

    //强制刷新标记
    public boolean markForceRender = false;

    //业务数据里区域标识
    public String moduleName;
    public String moduleType;
    //业务数据里viewTag
    public String viewTag;

    public JSONObject rawJsonObj;


    @Override
    public int getItemType(){
        // Every item reports type 0 to the adapter; the native or DX choice is carried separately
        // by getRenderType.
        return 0;
    }

    @NonNull
    public String getRenderType() {

        // Only the exact string "0" selects native. Null, "1" or any other value falls through to
        // DX, so the result is never null.
        if ("0".equals(renderType)) {
            return RenderType.RENDER_TYPE_NATIVE;
        }

        return RenderType.RENDER_TYPE_DX;
    }

    @Override
    public String toString() {
        return "AHDXCDataItem{" +
                "dataId='" + dataId + '\'' +
                ", renderIndex='" + renderIndex + '\'' +
                ", renderType='" + renderType + '\'' +
                ", templateInfo=" + templateInfo +
                '}';
    }

    @Nullable
    public DXTemplateItem getDXTemplateItem() {

        // Without template info there is nothing to convert; otherwise the template builds a fresh
        // DXTemplateItem on each call.
        if (templateInfo == null) {
            return null;
        }

        return templateInfo.getDXTemplateItem();
    }

    public boolean isDataValid() {

        // Checked first for every render type: a missing template or an empty template name fails
        // validation before any type-specific check runs.
        if (templateInfo == null) {
            return false;
        }

        if (TextUtils.isEmpty(templateInfo.name)) {
            return false;
        }

        if (RenderType.RENDER_TYPE_DX.equals(getRenderType())) {
            //DX 类型的判断此刻的模板信息是否正确 都正确视为数据正确
            DXTemplateItem dxTemplateItem = getDXTemplateItem();
            // Whether the built item is valid is decided by the DX library's checkValid. The item
            // is built from the template's name, url and parsed version.
            if (null == dxTemplateItem || !dxTemplateItem.checkValid()) {
                return false;
            }

        } else if (RenderType.RENDER_TYPE_NATIVE.equals(getRenderType())) {
            //native 判断 templateInfo 是否非空 type 是否非空 其余数据不做极致校验
            if (templateInfo == null || TextUtils.isEmpty(templateInfo.name)) {
                return false;
            }
        }

        // Reached when the template name is present and, for DX items, the built template item
        // passes checkValid.
        return true;
    }

    /**
     * DX模板扩展字段
     * @return String 扩展字段值
     */
    public String getExtensionBykey(String key){

        // Returns an empty string when there is no template. The template itself returns null for
        // an empty key or missing raw JSON, so callers can receive either value.
        if (templateInfo == null) {
            return "";
        }

        return  templateInfo.getExtensionBykey(key);
    }

    public <T> T getExtensionBykeyV2(String key, Class<T> clazz, T defaultValue){

        // Falls back to the caller's default both here and inside the template, so a missing
        // template, key or raw JSON each yield defaultValue.
        if (templateInfo == null) {
            return defaultValue;
        }

        return  templateInfo.getExtensionBykeyV2(key,clazz,defaultValue);
    }

    public void setExtensionRawJson(JSONObject extensionRawJson){
        // Ignored when no template exists, so raw extension JSON passed in before templateInfo is
        // assigned is dropped.
        if (templateInfo == null) {
            return;
        }

        templateInfo.setExtensionRawJson(extensionRawJson);
    }


    /**
     * 判断是否为头图模座 通过extension实现
     * 0 不能作为头图  1 可能作为头图
     *
     * @return String 是否能作为头图
     */

    public String getIsStick(){
        // This getter and the two below return null both when the template is missing and when the
        // template's extension flag is null or empty.
        if (templateInfo == null) {
            return null;
        }

        return templateInfo.getIsStick();
    }

    /**
     * 判断是否需要单独一行展示
     * 0 不能单独一行展示  1 能单独一行展示
     * @return String 是否单独一行展示
     */
    public String getIsFullSpan(){
        if (templateInfo == null) {
            return null;
        }

        return templateInfo.getIsFullSpan();
    }

    /**
     * Tab模座
     * 是否为tabLayout模座视为特殊模座 0 是  1 不是
     * @return String 是否为Tab模座
     */
    public String getIsTabLayout(){
        if (templateInfo == null) {
            return null;
        }

        return templateInfo.getIsTabLayout();
    }
}
