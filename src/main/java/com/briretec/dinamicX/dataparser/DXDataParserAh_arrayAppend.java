/*
 * Appends every argument after the first to a JSON array parsed from the first argument's text. A
 * missing, empty or "null" first argument starts from an empty array.
 */
package com.briretec.dinamicX.dataparser;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.briretec.dinamicX.utils.AHDxLog;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.parser.DXAbsDinamicDataParser;

/**
 * 给声明的parser中的数组添加对象(返回的一定是JSONArray)
 *
 */

public class DXDataParserAh_arrayAppend extends DXAbsDinamicDataParser {


    public static final long DX_PARSER_AH_ARRAYAPPEND = 705814568282706349L;

    private static final String TAG = "ah_arrayAppend";

    @Override
    public Object evalWithArgs(Object[] args, DXRuntimeContext context) {
        if (args == null || args.length == 0) return null;
        Object originalObj = args[0];
        // With one argument nothing is appended, and that value comes back unchanged, even if it
        // is null or not an array.
        if (args.length == 1) return originalObj;
        if (originalObj == null || TextUtils.isEmpty(originalObj.toString()) ||
                TextUtils.equals("null", originalObj.toString())) {
            originalObj = new JSONArray();
        }
        try {
            // Parsing the text form builds a new array, so the caller's original object is not
            // modified; e.g. "[1]" with 2 and 3 yields [1,2,3].
            JSONArray originalArray = JSON.parseArray(originalObj.toString());
            for (int i = 1; i < args.length; i++) {
                originalArray.add(args[i]);
            }
            return originalArray;
        } catch (Exception e) {
            // Text that is not a JSON array, e.g. "abc", is logged, and the first argument is
            // returned unchanged.
            AHDxLog.e(TAG, e.getMessage());
        }
        return originalObj;
    }
}
