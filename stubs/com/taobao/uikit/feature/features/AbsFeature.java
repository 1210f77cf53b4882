// Stand-in for the Taobao UI kit's view feature (outside): a behaviour added to a host view.
package com.taobao.uikit.feature.features;

import android.content.Context;
import android.util.AttributeSet;

public abstract class AbsFeature<T> {
    private T host;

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
