// Stand-in for DinamicX's global init config (outside SDK): the app's widgets, handlers and parsers by name hash.
package com.taobao.android.dinamicx;

import com.taobao.android.dinamicx.expression.parser.IDXDataParser;
import com.taobao.android.dinamicx.model.DXLongSparseArray;
import com.taobao.android.dinamicx.monitor.IDXAppMonitor;
import com.taobao.android.dinamicx.widget.IDXBuilderWidgetNode;
import com.taobao.android.dinamicx.widget.IDXWebImageInterface;

/**
 * Holds the options for initV3, which copies only the three maps and the debug flag; it ignores
 * the web-image interface and monitor.
 */
public class DXGlobalInitConfig {
    public static class Builder {
        DXLongSparseArray<IDXBuilderWidgetNode> widgetMap;
        DXLongSparseArray<IDXEventHandler> eventHandlerMap;
        DXLongSparseArray<IDXDataParser> dataParserMap;
        boolean debug;
        IDXWebImageInterface webImageInterface;
        IDXAppMonitor appMonitor;

        public Builder withDxWidgetMap(DXLongSparseArray<IDXBuilderWidgetNode> map) {
            widgetMap = map;
            return this;
        }

        public Builder withDxEventHandlerMap(DXLongSparseArray<IDXEventHandler> map) {
            eventHandlerMap = map;
            return this;
        }

        public Builder withDxDataParserMap(DXLongSparseArray<IDXDataParser> map) {
            dataParserMap = map;
            return this;
        }

        public Builder withDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder withWebImageInterface(IDXWebImageInterface webImageInterface) {
            this.webImageInterface = webImageInterface;
            return this;
        }

        public Builder withAppMonitor(IDXAppMonitor appMonitor) {
            this.appMonitor = appMonitor;
            return this;
        }
    }
}
