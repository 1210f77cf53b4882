// Stand-in for DinamicX's widget builder (outside SDK).
package com.taobao.android.dinamicx.widget;

public interface IDXBuilderWidgetNode {
    DXWidgetNode build(Object o);
}
