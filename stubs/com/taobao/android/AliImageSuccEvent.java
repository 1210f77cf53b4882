// Stand-in for the AliImage success event (outside image SDK).
package com.taobao.android;

import android.graphics.drawable.BitmapDrawable;

public class AliImageSuccEvent {
    private final BitmapDrawable drawable;

    public AliImageSuccEvent(BitmapDrawable drawable) {
        this.drawable = drawable;
    }

    public BitmapDrawable getDrawable() {
        return drawable;
    }
}
