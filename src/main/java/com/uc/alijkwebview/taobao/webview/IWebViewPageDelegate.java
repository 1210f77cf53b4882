/*
 * Callbacks a page host implements to set up a newly created WVUCWebView, supply its WebViewClient
 * for a Context, and release resources on destroy.
 */
package com.uc.alijkwebview.taobao.webview;

import android.content.Context;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.taobao.windvane.extra.uc.WVUCWebViewClient;

public interface IWebViewPageDelegate {

    /**
     * WebView创建完成时回调
     */
    void onWebViewCreated(Context context, WVUCWebView webView);


    /**
     * 创建WebViewClient
     */
    WVUCWebViewClient createWVUCWebViewClient(Context context);

    /**
     * WebView销毁时回调
     */
    void onDestroy();


}
