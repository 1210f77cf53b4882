/*
 * Adds "key=value" string arguments to a JSONObject and returns it. The first argument is used in
 * place if it is a JSONObject; otherwise a new one is started. A value that looks like a JSON
 * object or array is parsed before insertion; any other value is stored as text.
 */
package com.briretec.dinamicX.dataparser;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.briretec.dinamicX.utils.JsonUtils;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.parser.DXAbsDinamicDataParser;

/**
 * 给字典追加key-value, 参数：原始字典，以及任意个"key=value"形式的字符串
 * value为json字符串时按json对象插入
 *
 */
public class DXDataParserAh_dictInsertNew extends DXAbsDinamicDataParser {


    public static final long DX_PARSER_AH_DICTINSERTNEW = 6871933186758375291L;

    @Override
    public Object evalWithArgs(Object[] args, DXRuntimeContext context) {
        if (args == null || args.length <= 0) return null;
        Object originObj = args[0];
        JSONObject object;
        // A non-JSONObject first argument is dropped, not converted; only the new pairs appear in
        // the result.
        if (originObj instanceof JSONObject) {
            object = (JSONObject) originObj;
        } else {
            object = new JSONObject();
        }

        for (int i = 1; i < args.length; i++) {
            if (!(args[i] instanceof String)) continue;
            String expression = (String) args[i];

            // Splits at the first "=", so "a=b=c" gives key "a" and value "b=c"; arguments without
            // "=" are skipped.
            int separatorIndex = expression.indexOf("=");
            if (separatorIndex < 0) continue;
            String key = expression.substring(0, separatorIndex);
            String value = expression.substring(separatorIndex + 1);
            Object valueObj = null;
            if (isJsonString(value)) {
                valueObj = JsonUtils.safeParseJson(value);
            }
            // When safeParseJson yields null, the raw text is stored instead, so malformed JSON
            // still lands as a string.
            if (valueObj != null) {
                object.put(key, valueObj);
            } else {
                object.put(key, value);
            }
        }
        return object;
    }

    /**
     * Checks only the outer bracket pair: "{...}" and "[...]" pass, while mixed pairs like "{]" do
     * not.
     */
    private boolean isJsonString(String data) {
        if (TextUtils.isEmpty(data)) return false;
        if (data.startsWith("{") && data.endsWith("}")) return true;
        return data.startsWith("[") && data.endsWith("]");
    }
}
