/*
 * Declares how to get a prerendered web view for a page from a context, its PageModel, an optional
 * page URL and string parameters.
 */
package com.taobao.pha.core.ui.view;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taobao.pha.core.model.PageModel;

import java.util.Map;

public interface IPreRenderWebViewHandler {

    /**
     * get Prerender WebView
     */
    IWebView getPrerenderWebView(@NonNull Context context, @NonNull PageModel pageModel, @Nullable String pageUrl,
                                 Map<String, String> params);
}
