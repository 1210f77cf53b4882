// Stand-in for DinamicX's expression-function interface (outside SDK).
package com.taobao.android.dinamicx.expression.parser;

import com.taobao.android.dinamicx.DXRuntimeContext;

public interface IDXDataParser {
    Object evalWithArgs(Object[] args, DXRuntimeContext context);
}
