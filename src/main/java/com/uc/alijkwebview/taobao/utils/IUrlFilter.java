/*
 * Contract for checking a URL against a WebView and Context and returning a boolean;
 * CustomUrlFilterManager holds the single registered instance.
 */
package com.uc.alijkwebview.taobao.utils;

import android.content.Context;

import com.uc.webview.export.WebView;

public interface IUrlFilter {

    public boolean filtrate(WebView view, Context context, String url);

}
