// Stand-in for DinamicX's layout base (outside SDK): a node with children drawn in a FrameLayout.
package com.taobao.android.dinamicx.widget;

import android.content.Context;
import android.view.View;

import com.taobao.android.dinamicx.view.DXNativeFrameLayout;

public class DXLayout extends DXWidgetNode {
    @Override
    public DXWidgetNode build(Object o) {
        return new DXLayout();
    }

    @Override
    public View onCreateView(Context context) {
        return new DXNativeFrameLayout(context);
    }

    public void measureChildWithMargins(DXWidgetNode child, int parentWidthMeasureSpec, int widthUsed,
                                        int parentHeightMeasureSpec, int heightUsed) {
        child.measure(parentWidthMeasureSpec, parentHeightMeasureSpec);
    }
}
