/*
 * Declares the callbacks a web view sends to its client: page start and finish, resource loads,
 * HTTP, SSL and general errors, request interception, URL and key overrides, generic events and a
 * white-screen notice.
 */
package com.taobao.pha.core.ui.view;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import androidx.annotation.Nullable;

public interface IWebViewClient {
    void onLoadResource(IWebView view, String url);

    void onPageFinished(IWebView view, String url);

    void onPageStarted(IWebView view, String url, Bitmap favicon);

    void onReceivedError(IWebView view, int errorCode, String description, String failingUrl);

    void onReceivedHttpError(IWebView view, IWebResourceRequest request,
        IWebResourceResponse errorResponse);

    void onReceivedSslError(IWebView view);

    void onWebViewEvent(IWebView view, int event, Object extra);

    /**
     * Implementations may return null here, as the Nullable annotation allows.
     */
    @Nullable
    IWebResourceResponse shouldInterceptRequest(IWebView view, IWebResourceRequest request);

    boolean shouldOverrideKeyEvent(IWebView view, KeyEvent event);

    boolean shouldOverrideUrlLoading(IWebView view, IWebResourceRequest request);

    /**
     * 白屏事件回调
     */
    void whiteScreenCallback();
}
