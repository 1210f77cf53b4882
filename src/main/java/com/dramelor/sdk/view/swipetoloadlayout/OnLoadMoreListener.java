package com.dramelor.sdk.view.swipetoloadlayout;

/**
 * Called when the list is scrolled to its end to load the next page.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
