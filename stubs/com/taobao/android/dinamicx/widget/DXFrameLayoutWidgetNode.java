// Stand-in for DinamicX's frame-layout widget (outside SDK).
package com.taobao.android.dinamicx.widget;

public class DXFrameLayoutWidgetNode extends DXLayout {
    @Override
    public DXWidgetNode build(Object o) {
        return new DXFrameLayoutWidgetNode();
    }
}
