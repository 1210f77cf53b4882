/*
 * Formats a date given as a number or as text with the pattern in the second argument, using
 * AHDxDateUtil. Any failure is logged and gives an empty string.
 */
package com.briretec.dinamicX.dataparser;

import com.briretec.dinamicX.utils.AHDxDateUtil;
import com.briretec.dinamicX.utils.AHDxLog;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.parser.DXAbsDinamicDataParser;

/**
 * 时间格式化
 *
 */

public class DXDataParserAh_formatDate extends DXAbsDinamicDataParser {


    public static final long DX_PARSER_AH_FORMATDATE = 1201929989066479932L;

    private static final String TAG = "ah_formatDate";

    @Override
    public Object evalWithArgs(Object[] args, DXRuntimeContext context) {
        if (args == null || args.length == 0) return null;
        try {
            Object formatDate = args[0];
            // A missing second argument throws here and ends in the empty-string result.
            String format = args[1].toString();
            // The number goes through its text form, so a floating value such as 1.5 is rejected
            // by Long.parseLong and gives "".
            if (formatDate instanceof Number) {
                return AHDxDateUtil.format(Long.parseLong(formatDate.toString()), format);
            }
            return AHDxDateUtil.format(formatDate.toString(), format);
        } catch (Exception e) {
            AHDxLog.e(TAG, e.getMessage());
        }
        return "";
    }
}
