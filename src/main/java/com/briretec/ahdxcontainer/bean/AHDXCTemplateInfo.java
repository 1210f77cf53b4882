/*
 * Template descriptor for one item: name, version and download URL, plus a typed Extension for
 * layout flags and an optional raw extension JSON for arbitrary keys. getDXTemplateItem converts
 * it into the DX library's template item, and getTypeName builds a key from name and version. The
 * extension getters read either the typed fields or the raw JSON through JsonUtils, each with its
 * own fallback.
 */
package com.briretec.ahdxcontainer.bean;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.briretec.dinamicX.utils.DXDataUtils;
import com.briretec.dinamicX.utils.JsonUtils;
import com.taobao.android.dinamicx.template.download.DXTemplateItem;

public class AHDXCTemplateInfo {

    // 模板id
    public String name;
    // 模板版本
    public String version;
    // 模板下载地址
    public String url;
    /**
     * Kept apart from the typed extension field; only the key lookup methods read it.
     */
    public JSONObject extensionRawJsonObj;

    public static class Extension {
        public String templateId;
        public String gravity;

        /**
         * 判断是否为头图模座 通过extension实现
         * 0 不能作为头图  1 可能作为头图
         */
        public String isStick;
        /**
         * 判断是否需要单独一行展示
         * 0 不能单独一行展示  1 能单独一行展示
         */
        public String isFullSpan;
        /**
         * Tab模座
         * 是否为tabLayout模座视为特殊模座 0 是  1 不是
         */
        public String isTabLayout;

        /**
         * 底边margin值
         */
        public String androidMarginBottom;

    }

    // 模板拓展信息
    public Extension extension;

    @NonNull
    @Nullable
    public DXTemplateItem getDXTemplateItem() {

        // A new item is built on every call, so changes made to a returned item do not reach this
        // info or later calls.
        DXTemplateItem item = new DXTemplateItem();
        item.name = name;
        item.templateUrl = url;
        // 1L is passed as the fallback value for the version parse.
        item.version = DXDataUtils.safeParseLong(version, 1L);

        return item;
    }

    public String getTypeName() {

        // Without a version the name alone is the key; otherwise the two are joined, so name
        // "card" with version "2" gives "card_2".
        if (TextUtils.isEmpty(version)) {
            return name;
        }

        return name + "_" + version;
    }

    /**
     * DX模板扩展字段
     * @return String 扩展字段值
     */
    public String getExtensionBykey(String key){

        // An empty key returns null here, while the raw JSON lookup uses "" as its default, so
        // callers can get either null or an empty string.
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        if (extensionRawJsonObj != null) {
            return JsonUtils.safeGetValueV2(extensionRawJsonObj,key,String.class,"");
        }

        return null;
    }

    public <T> T getExtensionBykeyV2(String key, Class<T> clazz, T defaultValue){

        // An empty key or missing raw JSON returns defaultValue.
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }

        if (extensionRawJsonObj != null) {
            return JsonUtils.safeGetValueV2(extensionRawJsonObj,key,clazz,defaultValue);
        }

        return defaultValue;
    }

    public void setExtensionRawJson(JSONObject extensionRawJson){
        extensionRawJsonObj = extensionRawJson;
    }


    /**
     * 判断是否为头图模座 通过extension实现
     * 0 不能作为头图  1 可能作为头图
     * @return String 是否能作为头图
     */
    public String getIsStick(){

        // Each flag getter treats an empty string like a missing extension and returns null, so
        // callers only ever see a non-empty value or null.
        if (extension != null && !TextUtils.isEmpty(extension.isStick)) {
            return extension.isStick;
        }

        return null;
    }

    /**
     * 判断是否需要单独一行展示
     * 0 不能单独一行展示  1 能单独一行展示
     * @return String 是否单独一行展示
     */
    public String getIsFullSpan(){
        if (extension != null && !TextUtils.isEmpty(extension.isFullSpan)) {
            return extension.isFullSpan;
        }

        return null;
    }

    /**
     * Tab模座
     * 是否为tabLayout模座视为特殊模座 0 是  1 不是
     * @return String 是否为Tab模座
     */
    public String getIsTabLayout(){
        if (extension != null && !TextUtils.isEmpty(extension.isTabLayout)) {
            return extension.isTabLayout;
        }

        return null;
    }

    @Override
    public String toString() {
        return "AHDXCTemplateInfo{" +
                "name='" + name + '\'' +
                ", version='" + version + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
