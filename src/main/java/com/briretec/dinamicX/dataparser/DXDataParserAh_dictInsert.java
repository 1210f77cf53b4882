/*
 * Puts one key-value pair into the JSONObject passed as the first argument, modifying it in place.
 * Any other first argument is returned unchanged.
 */
package com.briretec.dinamicX.dataparser;

import com.alibaba.fastjson.JSONObject;
import com.briretec.dinamicX.utils.AHDxLog;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.parser.DXAbsDinamicDataParser;

/**
 * 给字典追加key-value, 参数：原始字典、key、value
 *
 */
public class DXDataParserAh_dictInsert extends DXAbsDinamicDataParser {

    public static final long DX_PARSER_AH_DICTINSERT = 8401319763018455886L;

    private static final String TAG = "ah_dictInsert";

    @Override
    public Object evalWithArgs(Object[] args, DXRuntimeContext context) {
        if (args == null || args.length == 0) return null;
        Object originObj = args[0];
        try {
            // A non-JSONObject first argument, including null, skips insertion and is returned as
            // given.
            if (originObj instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) originObj;
                // Needs a string key at index 1 and a value at index 2; fewer arguments or a
                // non-string key throw, are logged, and the object comes back unchanged.
                jsonObject.put((String) args[1], args[2]);
                return jsonObject;
            }
        } catch (Exception e) {
            AHDxLog.e(TAG, e.getMessage());
        }
        return originObj;
    }
}
