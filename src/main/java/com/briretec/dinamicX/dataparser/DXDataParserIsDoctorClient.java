/*
 * An expression function that ignores its arguments and context and evaluates to null on every
 * call.
 */
package com.briretec.dinamicX.dataparser;

import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.parser.DXAbsDinamicDataParser;

public class DXDataParserIsDoctorClient extends DXAbsDinamicDataParser {
    public static final long DX_PARSER_ISDOCTORCLIENT = 1346941061862917812L;

    @Override
    public Object evalWithArgs(Object[] args, DXRuntimeContext context) {
        return null;
    }
}
