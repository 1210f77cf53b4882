/*
 * Decodes the first argument with AHDxUriUtil.urlDecode. With no arguments it returns null, and
 * for a non-String argument it returns an empty string.
 */
package com.briretec.dinamicX.dataparser;

import com.briretec.dinamicX.utils.AHDxUriUtil;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.parser.DXAbsDinamicDataParser;

public class DXDataParserAh_urlDecode extends DXAbsDinamicDataParser {

    public static final long DX_PARSER_AH_URLDECODE = -2759315243946313781L;


    @Override
    public Object evalWithArgs(Object[] args, DXRuntimeContext context) {
        if (args == null || args.length == 0) {
            return null;
        }

        Object object = args[0];
        if (object instanceof String) {

            String str = object.toString();
            return AHDxUriUtil.urlDecode(str);

        }
        return "";
    }
}
