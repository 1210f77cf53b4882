package com.briretec.llm.assistant.dx.dataparser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.parser.DXAbsDinamicDataParser;

/**
 * The DX expression function toJSONObject(value): a JSON object as it is, a JSON text parsed,
 * any other object converted; null when there is no argument or it is no object.
 */
public class DXDataParserToJSONObject extends DXAbsDinamicDataParser {

    @Override
    public Object evalWithArgs(Object[] args, DXRuntimeContext context) {
        if (args == null || args.length == 0 || args[0] == null) {
            return null;
        }
        Object value = args[0];
        if (value instanceof JSONObject) {
            return value;
        }
        try {
            Object json = value instanceof String ? JSON.parse((String) value) : JSON.toJSON(value);
            return json instanceof JSONObject ? json : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
