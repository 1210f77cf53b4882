/*
 * Reads a stored string through AHDxSPUtil, with the first argument as the store identifier and
 * the second as the key. Templates can show the value or test it for null.
 */
package com.briretec.dinamicX.dataparser;

import android.text.TextUtils;

import com.briretec.dinamicX.utils.AHDxSPUtil;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.parser.DXAbsDinamicDataParser;

/**
 * 返回对应KV存储的值，可以用来取值、判空等使用
 */
public class DXDataParserAh_getKVStorageValue extends DXAbsDinamicDataParser {

    public static final long DX_PARSER_AH_GETKVSTORAGEVALUE = 6926822447312623087L;

    @Override
    public Object evalWithArgs(Object[] args, DXRuntimeContext context) {
        // Missing arguments or an empty identifier give null rather than a default. The second
        // argument is passed on unchecked, even when it is empty.
        if (args == null || args.length < 2) {
            return null;
        }

        String circleID = (String) args[0];
        String nameColumnKey = (String) args[1];
        if (TextUtils.isEmpty(circleID)) {
            return null;
        }
        Object value = AHDxSPUtil.getStringValue(circleID, nameColumnKey);
        return value;
    }
}
