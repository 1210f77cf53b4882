package com.handmark.pulltorefresh.library;

import com.handmark.pulltorefresh.library.internal.BaseFooterLayout;

/**
 * The app's own "get more" footer for lists, set in UIConfigFactory.mIPullViewLoadingFactory.
 */
public interface IPullViewLoadingFactory {
    BaseFooterLayout createFooterLoadingView();
}
