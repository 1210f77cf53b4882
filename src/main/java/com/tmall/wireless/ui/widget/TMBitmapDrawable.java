package com.tmall.wireless.ui.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * BitmapDrawable that remembers the alpha set on it and reports it from getAlpha.
 * **/

public class TMBitmapDrawable extends BitmapDrawable {

    /**
     * Starts at 255, fully opaque, so getAlpha reports opaque until setAlpha is first called.
     */
    int alpha = 255 ;
    public TMBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        this.alpha = alpha ;
    }
    @Override
    public int getAlpha() {
        return alpha;
    }
}
