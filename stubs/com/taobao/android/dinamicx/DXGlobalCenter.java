// Stand-in for DinamicX's global registry (outside SDK): what initV3 registered, shared by every engine.
package com.taobao.android.dinamicx;

import android.content.Context;

import com.taobao.android.dinamicx.expression.parser.IDXDataParser;
import com.taobao.android.dinamicx.model.DXLongSparseArray;
import com.taobao.android.dinamicx.widget.IDXBuilderWidgetNode;

public class DXGlobalCenter {
    static Context context;
    static boolean debug;
    static final DXLongSparseArray<IDXBuilderWidgetNode> WIDGETS = new DXLongSparseArray<>(16);
    static final DXLongSparseArray<IDXEventHandler> EVENT_HANDLERS = new DXLongSparseArray<>(16);
    static final DXLongSparseArray<IDXDataParser> DATA_PARSERS = new DXLongSparseArray<>(32);

    public static DXLongSparseArray<IDXBuilderWidgetNode> getGlobalWidgetNodeMap() {
        return WIDGETS;
    }

    public static DXLongSparseArray<IDXEventHandler> getGlobalEventHandlerMap() {
        return EVENT_HANDLERS;
    }

    public static DXLongSparseArray<IDXDataParser> getGlobalDataParserMap() {
        return DATA_PARSERS;
    }
}
