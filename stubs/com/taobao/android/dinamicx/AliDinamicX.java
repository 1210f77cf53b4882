// Stand-in for DinamicX's entry point (outside SDK): initV3 records the app's widgets, handlers and parsers.
package com.taobao.android.dinamicx;

import android.content.Context;

public class AliDinamicX {
    public static void initV3(Context context, DXGlobalInitConfig.Builder builder, boolean lazy) {
        DXGlobalCenter.context = context.getApplicationContext();
        DXGlobalCenter.debug = builder.debug;
        if (builder.widgetMap != null) {
            DXGlobalCenter.WIDGETS.putAll(builder.widgetMap);
        }
        if (builder.eventHandlerMap != null) {
            DXGlobalCenter.EVENT_HANDLERS.putAll(builder.eventHandlerMap);
        }
        if (builder.dataParserMap != null) {
            DXGlobalCenter.DATA_PARSERS.putAll(builder.dataParserMap);
        }
    }
}
