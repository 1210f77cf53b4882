/*
 * WebView client that keeps its parent's debug-header behaviour and also forwards each page start
 * and finish to the shared AHWVStat singleton, which keeps timestamps per WebView.
 */
package com.briretec.inspect.windvane;

import android.content.Context;
import android.graphics.Bitmap;

import com.briretec.llm.assistant.main.webview.DebugHeaderWebViewClient;
import com.uc.alijkwebview.taobao.utils.UrlFilter;
import com.uc.webview.export.WebView;

public class AHAicWebViewClient extends DebugHeaderWebViewClient {
    public AHAicWebViewClient(Context context, UrlFilter brireTecUrlFilter) {
        super(context, brireTecUrlFilter);

    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        AHWVStat.getInstance().onFinish(webView);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        // The parent handler runs first. AHWVStat keeps only the first start time per WebView, so
        // later navigations in the same view leave onStart unchanged, while every finish
        // overwrites onFinish.
        super.onPageStarted(webView, url, bitmap);
        AHWVStat.getInstance().onStart(webView);
    }
}
