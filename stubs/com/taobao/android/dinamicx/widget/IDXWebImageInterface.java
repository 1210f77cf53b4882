// Stand-in for DinamicX's image-view factory hook (outside SDK).
package com.taobao.android.dinamicx.widget;

import android.content.Context;
import android.widget.ImageView;

public interface IDXWebImageInterface {
    ImageView buildView(Context context);
}
