/*
 * Forwards a template expression call to the shared manager's handleEvaluator. The first argument
 * names the command, and the remaining arguments pass through. Missing or empty commands yield
 * null.
 */
package com.briretec.dinamicX.dataparser;

import android.text.TextUtils;

import com.briretec.dinamicX.AlihDinamicXManager;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.parser.DXAbsDinamicDataParser;

import java.util.Arrays;

/**
 * 标准回调
 *
 */

public class DXDataParserAhEvaluator extends DXAbsDinamicDataParser {


    public static final long DX_PARSER_AHEVALUATOR = 4736146847136102791L;

    @Override
    public Object evalWithArgs(Object[] args, DXRuntimeContext context) {
        if (args == null || args.length == 0) return null;
        String cmd = args[0] == null ? null : args[0].toString();
        if (TextUtils.isEmpty(cmd)) return null;
        Object[] otherArgs;
        // e.g. args ["share", 1, "x"] give cmd "share" and otherArgs [1, "x"]; a lone command
        // passes null rather than an empty array.
        otherArgs = args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : null;
        return AlihDinamicXManager.getInstance().handleEvaluator(cmd, otherArgs);
    }
}
