/*
 * Lets the host resolve a Typeface by font name for a given Context.
 */
package com.briretec.dinamicX.api;

import android.content.Context;
import android.graphics.Typeface;

public interface IDXFontProvider {

    /**
     * 根据fontName获取指定字体
     */
    Typeface getFont(Context context, String fontName);
}
