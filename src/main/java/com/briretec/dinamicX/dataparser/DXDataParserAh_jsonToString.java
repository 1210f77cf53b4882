/*
 * Turns the first argument into a string. fastjson arrays and objects become JSON text, other
 * values use toString, and null becomes an empty string.
 */
package com.briretec.dinamicX.dataparser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.parser.DXAbsDinamicDataParser;

/**
 * json转String，用来做格式化返回的数据，逻辑操作等作用.
 */
public class DXDataParserAh_jsonToString extends DXAbsDinamicDataParser {
    public static final long DX_PARSER_AH_JSONTOSTRING = -2406648096524353749L;

    @Override
    public Object evalWithArgs(Object[] args, DXRuntimeContext context) {
        if (args == null || args.length == 0){
            return "";
        }

        Object  value = args[0];
        if(value instanceof JSONArray){
            return ((JSONArray)value).toJSONString();
        } else if(value instanceof JSONObject){
            return ((JSONObject)value).toJSONString();
        }
        // For example, a Number 3 gives "3" and a Boolean true gives "true".
        return value == null ? "" : value.toString();
    }
}
