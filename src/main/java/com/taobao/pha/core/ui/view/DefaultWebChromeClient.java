/*
 * Adapts web chrome callbacks for a page view: console errors go to the log, while load progress
 * and page titles are passed to an optional PageViewListener set through setPageViewListener. Icon
 * and touch-icon callbacks do nothing.
 */
package com.taobao.pha.core.ui.view;

import android.graphics.Bitmap;
import android.webkit.ConsoleMessage;

import com.taobao.pha.core.utils.LogUtils;

public class DefaultWebChromeClient implements IWebChromeClient {
    private static final String TAG = DefaultWebViewClient.class.getName();
    /**
     * Null until setPageViewListener is called; progress and title callbacks are dropped while it
     * is null.
     */
    private PageViewListener mPageViewListener;
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Only ERROR-level messages are logged, as "lineNumber: message", and marked handled by
        // returning true; other levels and a null message return false.
        if (consoleMessage != null && consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
            LogUtils.loge(TAG, consoleMessage.lineNumber() + ": " + consoleMessage.message());
            return true;
        }
        return false;
    }

    @Override
    public void onProgressChanged(IWebView view, int newProgress) {
        // Reading the field once into a local means the null check and the call use the same
        // listener, even if it is replaced in between.
        PageViewListener pageViewListener = this.mPageViewListener;
        if (pageViewListener != null) {
            pageViewListener.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedIcon(IWebView view, Bitmap icon) {

    }

    @Override
    public void onReceivedTitle(IWebView view, String title) {
        PageViewListener pageViewListener = this.mPageViewListener;
        if (pageViewListener != null) {
            pageViewListener.onReceivedTitle(title);
        }
    }

    @Override
    public void onReceivedTouchIconUrl(IWebView view, String url, boolean precomposed) {

    }

    /**
     * Set External PageView Listener
     */
    public void setPageViewListener(PageViewListener pageViewListener) {
        this.mPageViewListener = pageViewListener;
    }
}
