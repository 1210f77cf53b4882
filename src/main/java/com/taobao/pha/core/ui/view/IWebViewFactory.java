/*
 * Declares creation of a web view for a context, with an optional page URL.
 */
package com.taobao.pha.core.ui.view;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface IWebViewFactory {
    /**
     * Create WebView
     */
    IWebView createWebView(@NonNull Context context, @Nullable String pageUrl);
}
