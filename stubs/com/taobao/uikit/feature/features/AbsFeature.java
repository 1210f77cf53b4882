// Stand-in for the UI kit's view feature (outside SDK): a behaviour attached to a host view of type T.
package com.taobao.uikit.feature.features;

import android.content.Context;
import android.util.AttributeSet;

public abstract class AbsFeature<T> {
    protected T host;

    /** Reads the feature's attributes from the host's XML. */
    public void constructor(Context context, AttributeSet attrs, int defStyle) {
    }

    public void setHost(T host) {
        this.host = host;
    }

    public T getHost() {
        return host;
    }
}
