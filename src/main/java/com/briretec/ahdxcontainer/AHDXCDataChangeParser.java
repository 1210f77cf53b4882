/*
 * Turns a container response, given as a string or a fastjson object, into an AHDXContainerModule
 * by reading its "result" object. The "global" and "protocol" objects become beans, and four
 * arrays become lists of AHDXCDataItem. Each list item keeps its raw JSON and its
 * templateInfo.extension object. Parsing errors are caught, logged and turned into null. Separate
 * checks report whether the raw JSON or a parsed module carries a non-empty dataList.
 */
package com.briretec.ahdxcontainer;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.briretec.ahdxcontainer.bean.AHDXCDataItem;
import com.briretec.ahdxcontainer.bean.AHDXCGlobalBean;
import com.briretec.ahdxcontainer.bean.AHDXContainerModule;
import com.briretec.ahdxcontainer.bean.ProtocolData;
import com.briretec.dinamicX.utils.AHDxLog;
import com.briretec.dinamicX.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 容器内容发生数据改变时的转换类
 *
 */
public class AHDXCDataChangeParser {
    private static final String TAG = "AHDXCDataChangeParser";
    /**
     * 从JsonObject中提取容器类型，
     * @param jsonObject
     * @return 返回容器类型，异常或者不存在返回值为""
     */
    public static String getContainerTypeFromResult(JSONObject jsonObject) {
        if (jsonObject == null) {
            return "";
        }
        try {
            JSONObject result = JsonUtils.safeGetJsonObject(jsonObject, "result");
            JSONObject global = JsonUtils.safeGetJsonObject(result, "global");
            JSONObject containerInfo = JsonUtils.safeGetJsonObject(global, "containerInfo");
            return JsonUtils.safeGetValueV2(containerInfo, "type", String.class, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Follows templateInfo and then extension, returning null as soon as the input or templateInfo
     * is missing.
     */
    private static JSONObject getExtensionJsonObj(JSONObject rawJsonObj) {
        if (rawJsonObj == null) {
            return null;
        }

        JSONObject templateInfoObj = JsonUtils.safeGetJsonObject(rawJsonObj, "templateInfo");

        if (templateInfoObj == null) {
            return null;
        }

        return JsonUtils.safeGetJsonObject(templateInfoObj, "extension");
    }

    /**
     * True only when the object, its "result" and the "dataList" array inside are all present and
     * non-empty; any exception while reading them also yields false.
     */
    public static boolean isValidContainerData(JSONObject jsonObject) {
        try {
            if (null != jsonObject && jsonObject.size() > 0) {
                JSONObject resultObj = jsonObject.getJSONObject("result");
                if (resultObj != null && resultObj.size() > 0) {
                    JSONArray dataList = resultObj.getJSONArray("dataList");
                    if (null != dataList && dataList.size() > 0) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Converts a single object and attaches its raw and extension JSON. Unlike parseDataList it
     * does not check isDataValid, and it returns null when conversion gives null.
     */
    @Nullable
    public static AHDXCDataItem parseDXCDataItem(JSONObject rawJsonObj) {
        AHDXCDataItem dataItem = JsonUtils.safeToJavaObject(AHDXCDataItem.class, rawJsonObj);
        if (dataItem != null) {
            dataItem.rawJsonObj = rawJsonObj;
            dataItem.setExtensionRawJson(getExtensionJsonObj(rawJsonObj));
        }
        return dataItem;
    }

    /**
     * Returns null for a null or empty array, but an empty list when every entry is skipped.
     * Entries that are not JSON objects, fail conversion or fail isDataValid are dropped; e.g.
     * [valid object, "x", invalid object] gives a list of one item.
     */
    private static List<AHDXCDataItem> parseDataList(JSONArray dataArray) {
        List<AHDXCDataItem> dataList = null;

        if (dataArray != null && dataArray.size() > 0) {
            dataList = new ArrayList<>();
            for (Object object : dataArray) {
                if (!(object instanceof JSONObject)) {
                    continue;
                }
                JSONObject jsonObject = (JSONObject) object;
                AHDXCDataItem dataItem = JsonUtils.safeToJavaObject(AHDXCDataItem.class, jsonObject);
                if (dataItem == null) {
                    continue;
                }
                if (!dataItem.isDataValid()) {
                    AHDxLog.w(TAG, "dataItem is not valid:" + dataItem.toString() );
                    continue;
                }
                dataItem.rawJsonObj = jsonObject;
                dataItem.setExtensionRawJson(getExtensionJsonObj(jsonObject));
                dataList.add(dataItem);
            }
        }
        return dataList;
    }

    @Nullable
    public static AHDXContainerModule parser(String originJsonString) {
        // Null or empty input returns null without any parsing.
        if (TextUtils.isEmpty(originJsonString)) {
            return null;
        }
        try {
            // Malformed JSON makes parseObject throw, which the catch below turns into a null
            // result.
            return parserInternal(JSON.parseObject(originJsonString));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "data parse error:" + e.getMessage());
        }
        return null;
    }

    /**
     * Returns null when the input or its "result" is missing or empty. Otherwise a module is
     * returned even if every array is absent, so isValidContainerData(module) is what tells
     * callers whether there is content.
     */
    private static AHDXContainerModule parserInternal(JSONObject jsonObject) {
        AHDXContainerModule module = null;
        if (null != jsonObject && jsonObject.size() > 0) {
            JSONObject resultObj = jsonObject.getJSONObject("result");
            if (resultObj != null && resultObj.size() > 0) {
                module = new AHDXContainerModule();
                JSONObject globalObj = resultObj.getJSONObject("global");
                if (null != globalObj) {
                    module.global = JsonUtils.safeToJavaObject(AHDXCGlobalBean.class, globalObj);
                }

                JSONObject protocolObj = resultObj.getJSONObject("protocol");
                if (null != protocolObj) {
                    module.protocol = JsonUtils.safeToJavaObject(ProtocolData.class, protocolObj);
                }

                //模版数据，存放模版字段信息
                JSONArray dataArray = resultObj.getJSONArray("dataList");

                if (dataArray != null && dataArray.size() > 0) {
                    module.dataList = parseDataList(dataArray);
                }

                // These three arrays are read with safeGetJsonArray, and each list field keeps its
                // default when its array is absent or empty. Note the field mapping:
                // headerDataList fills headerList, and fixedDataList fills
                // fixedOperationGroupList.
                JSONArray floatDataArray = JsonUtils.safeGetJsonArray(resultObj, "floatingDataList");
                if (floatDataArray != null && floatDataArray.size() > 0) {
                    module.floatingDataList = parseDataList(floatDataArray);
                }

                JSONArray headerDataArray = JsonUtils.safeGetJsonArray(resultObj, "headerDataList");
                if (headerDataArray != null && headerDataArray.size() > 0) {
                    module.headerList = parseDataList(headerDataArray);
                }

                JSONArray fixedDataArray = JsonUtils.safeGetJsonArray(resultObj, "fixedDataList");
                if (fixedDataArray != null && fixedDataArray.size() > 0) {
                    module.fixedOperationGroupList = parseDataList(fixedDataArray);
                }
            }
        }
        return module;
    }

    /**
     * Checks the parsed module rather than raw JSON: true only when dataList holds at least one
     * item that survived parseDataList.
     */
    public static boolean isValidContainerData(AHDXContainerModule containerModule) {
        return containerModule != null &&
                containerModule.dataList != null && containerModule.dataList.size() > 0;
    }

    @Nullable
    public static AHDXContainerModule parser(JSONObject jsonObject) {
        // Same as the string overload minus the parsing step; a null object simply yields null
        // from parserInternal.
        try {
            return parserInternal(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "data parse error:" + e.getMessage());
        }
        return null;
    }
}
