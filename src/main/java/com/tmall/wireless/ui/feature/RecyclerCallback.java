package com.tmall.wireless.ui.feature;

/**
 * A list feature that wraps the list's recycler listener (AbsListView.RecyclerListener or
 * RecyclerView.RecyclerListener) to release what recycled rows hold.
 */
public interface RecyclerCallback {
    Object wrapRecycler(Object listener);
}
