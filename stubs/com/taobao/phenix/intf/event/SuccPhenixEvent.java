// Stand-in for Phenix's success event (outside image SDK): the loaded drawable.
package com.taobao.phenix.intf.event;

import android.graphics.drawable.BitmapDrawable;

public class SuccPhenixEvent {
    private final BitmapDrawable drawable;

    public SuccPhenixEvent(BitmapDrawable drawable) {
        this.drawable = drawable;
    }

    public String getUrl() {
        return null;
    }

    public boolean isFromDisk() {
        return false;
    }

    public BitmapDrawable getDrawable() {
        return drawable;
    }
}
