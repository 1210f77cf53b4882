// Stand-in for the UI kit's view feature (outside SDK): a behaviour attached to a view of type T.
package com.taobao.uikit.feature.features;

public abstract class AbsFeature<T> {
    protected T host;

    public void setHost(T host) {
        this.host = host;
    }

    public T getHost() {
        return host;
    }
}
