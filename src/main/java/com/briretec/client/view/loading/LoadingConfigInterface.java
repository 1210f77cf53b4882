/*
 * Supplies the layout resources and view ids that the loading controller inflates and searches for
 * its loading, empty, error and network-error states; a layout id of 0 makes the controller skip
 * that state.
 */
package com.briretec.client.view.loading;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

public interface LoadingConfigInterface {

    @LayoutRes
    int getLoadingLayoutId();

    @IdRes
    int getLoadingImageViewId();

    @LayoutRes
    int getEmptyLayoutId();

    @IdRes
    int getEmptyImageViewId();

    @IdRes
    int getEmptyTextViewId();

    @IdRes
    int getEmptyTodoViewId();


    @LayoutRes
    int getErrorLayoutId();

    @IdRes
    int getErrorTextViewId();

    @IdRes
    int getErrorRetryViewId();


    @LayoutRes
    int getNetworkErrorLayoutId();

    @IdRes
    int getNetworkErrorRetryViewId();
}
