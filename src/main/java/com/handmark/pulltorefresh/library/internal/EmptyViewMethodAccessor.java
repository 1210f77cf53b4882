package com.handmark.pulltorefresh.library.internal;

import android.view.View;

/**
 * Implemented by the lists inside a pull-to-refresh view: setEmptyView goes to the container,
 * setEmptyViewInternal to the list itself.
 */
public interface EmptyViewMethodAccessor {
    void setEmptyView(View emptyView);

    void setEmptyViewInternal(View emptyView);
}
