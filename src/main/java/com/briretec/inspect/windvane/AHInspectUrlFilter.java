/*
 * URL filter that never intercepts anything: filtrate returns false for every WebView, context and
 * URL, so this filter claims no URL.
 */
package com.briretec.inspect.windvane;

import android.content.Context;

import androidx.annotation.NonNull;

import com.uc.alijkwebview.taobao.utils.IUrlFilter;
import com.uc.webview.export.WebView;

public class AHInspectUrlFilter implements IUrlFilter {

    public static final String TAG = "BriretecInspectUrlFilter";

    private static final String ORDER_DETAIL_URL = "order_detail_url";

    @Override
    public boolean filtrate(WebView webView, @NonNull Context context, @NonNull String url) {
        return false;
    }
}
