// Stand-in for DinamicX's native frame layout (outside SDK).
package com.taobao.android.dinamicx.view;

import android.content.Context;
import android.widget.FrameLayout;

public class DXNativeFrameLayout extends FrameLayout {
    public DXNativeFrameLayout(Context context) {
        super(context);
    }
}
