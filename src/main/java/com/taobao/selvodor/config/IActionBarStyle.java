package com.taobao.selvodor.config;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The app-wide look of the custom action bars.
 */
public interface IActionBarStyle {
    int getTitleColor(Context context);

    float getTitleSizeDp(Context context);

    int getBackBtnColor(Context context);

    Drawable getBackground(Context context);
}
