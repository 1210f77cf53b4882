/*
 * Divides the first argument by the second and rounds the quotient to a given number of fraction
 * digits. A zero divisor or any failure gives the Integer 0, while success gives a Float.
 */
package com.briretec.dinamicX.dataparser;

import com.briretec.dinamicX.utils.DXDataUtils;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.parser.DXAbsDinamicDataParser;

import java.text.NumberFormat;

/**
 * 两个数相除，结果保留小数（考虑float精度问题），如果发生异常返回0
 *
 */

public class DXDataParserAhExDiv extends DXAbsDinamicDataParser {


    public static final long DX_PARSER_AHEXDIV = 4655227853638158000L;

    @Override
    public Object evalWithArgs(Object[] args, DXRuntimeContext context) {
        if (args == null || args.length < 2) return null;
        try {
            // Unparsable values fall back to 0, so a bad divisor also lands in the zero check
            // below.
            float a = DXDataUtils.safeParseFloat(args[0], 0f);
            float b = DXDataUtils.safeParseFloat(args[1], 0f);
            if (b == 0) return 0;
            // Without a third argument the quotient is rounded to a whole number.
            int reserve = 0;
            if (args.length >= 3) {
                reserve = DXDataUtils.safeParseInt(args[2], 0);
            }
            float result = a / b;
            // Locale.ROOT keeps '.' as the decimal separator, and disabling grouping avoids
            // "1,234", so the text parses back to a float. e.g. 10 / 3 with reserve 2 gives
            // 3.3333333, formatted "3.33", returned as 3.33f.
            NumberFormat numberFormat = java.text.NumberFormat.getInstance(java.util.Locale.ROOT);
            numberFormat.setGroupingUsed(false);
            numberFormat.setMaximumFractionDigits(reserve);
            String temResult = numberFormat.format(result);
            return DXDataUtils.safeParseFloat(temResult, 0f);
        } catch (Exception e) {
            //ignore
        }
        return 0;
    }
}
