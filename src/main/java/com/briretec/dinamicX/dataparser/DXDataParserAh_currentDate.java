/*
 * Passes the first argument's text to AHDxDateUtil.format and returns its result. Any exception,
 * including a null first argument, is logged and gives an empty string.
 */
package com.briretec.dinamicX.dataparser;

import com.briretec.dinamicX.utils.AHDxDateUtil;
import com.briretec.dinamicX.utils.AHDxLog;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.parser.DXAbsDinamicDataParser;

/**
 * 获取当前时间
 *
 */

public class DXDataParserAh_currentDate extends DXAbsDinamicDataParser {


    public static final long DX_PARSER_AH_CURRENTDATE = -7916057543378638153L;

    private static final String TAG = "ah_currentDate";

    @Override
    public Object evalWithArgs(Object[] args, DXRuntimeContext context) {
        if (args == null || args.length == 0) return null;
        try {
            return AHDxDateUtil.format(args[0].toString());
        } catch (Exception e) {
            AHDxLog.e(TAG, e.getMessage());
        }
        return "";
    }
}
