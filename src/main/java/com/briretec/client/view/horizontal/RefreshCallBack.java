/*
 * Receives the right and left refresh callbacks, each given the HorizontalRefreshLayout involved.
 */
package com.briretec.client.view.horizontal;

import androidx.annotation.NonNull;

public interface RefreshCallBack {
    void onRightRefreshing(@NonNull HorizontalRefreshLayout layout);

    void onLeftRefreshing(@NonNull HorizontalRefreshLayout layout);
}
