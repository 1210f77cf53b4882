package com.dramelor.sdk.view.swipetoloadlayout;

/**
 * Called when the list is pulled down to reload.
 */
public interface OnRefreshListener {
    void onRefresh();
}
