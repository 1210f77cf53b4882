/*
 * Keeps an item's raw JSON. When its templateInfo has a non-blank name, url and version, it also
 * builds a DXTemplateItem from them; otherwise dXTemplateItem stays null.
 */
package com.briretec.ahdxcontainer;

import com.alibaba.fastjson.JSONObject;
import com.briretec.ahdxcontainer.utils.StringUtils;
import com.briretec.dinamicX.utils.DXDataUtils;
import com.taobao.android.dinamicx.template.download.DXTemplateItem;

public class AHDXParseData {
    public DXTemplateItem dXTemplateItem;
    public JSONObject rawJsonObj;
    public AHDXParseData(JSONObject item) {
        // Stored before any checks, so rawJsonObj is set even for null input or a missing
        // templateInfo.
        rawJsonObj = item;
        if (item != null) {
            //templateInfo 标志
            JSONObject templateInfo = item.getJSONObject("templateInfo");
            if (templateInfo == null) {
                return;
            }
            String name = templateInfo.getString("name");
            String url = templateInfo.getString("url");
            String version = templateInfo.getString("version");
            if (StringUtils.isNotBlank(name) && StringUtils.isNotBlank(url) && StringUtils.isNotBlank(version)) {
                dXTemplateItem = new DXTemplateItem();
                dXTemplateItem.name = name;
                dXTemplateItem.templateUrl = url;
                // The version string goes through DXDataUtils.safeParseLong with 1L as its second
                // argument.
                dXTemplateItem.version = DXDataUtils.safeParseLong(version, 1L);
            }
        }
    }
}
