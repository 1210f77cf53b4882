// Stand-in for DinamicX's expression-function base (outside SDK).
package com.taobao.android.dinamicx.expression.parser;

import com.taobao.android.dinamicx.DXRuntimeContext;

public abstract class DXAbsDinamicDataParser implements IDXDataParser {
    @Override
    public Object evalWithArgs(Object[] args, DXRuntimeContext context) {
        return null;
    }
}
