/*
 * Replaces every match of the second argument in the first with the third, using
 * String.replaceAll.
 */
package com.briretec.dinamicX.dataparser;

import com.briretec.dinamicX.utils.AHDxLog;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.parser.DXAbsDinamicDataParser;

public class DXDataParserAh_strReplace extends DXAbsDinamicDataParser {
    public static final long DX_PARSER_AH_STRREPLACE = -8599078844042346678L;
    private static final String TAG = "ah_strReplace";

    @Override
    public Object evalWithArgs(Object[] args, DXRuntimeContext context) {
        if (args == null || args.length < 3) {
            return null;
        }
        try {
            // The second argument is a regex and in the third "$" and "\" are special. An invalid
            // pattern or a null argument throws, and the error is logged and "" returned.
            return args[0].toString().replaceAll(args[1].toString(), args[2].toString());
        } catch (Exception e) {
            AHDxLog.e(TAG, e.getMessage());
            return "";
        }
    }
}
