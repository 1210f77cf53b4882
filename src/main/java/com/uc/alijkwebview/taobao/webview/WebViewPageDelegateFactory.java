/*
 * Holds one process-wide factory, created lazily under a class lock, that remembers a registered
 * delegate class and builds a fresh instance from its no-argument constructor on each request.
 */
package com.uc.alijkwebview.taobao.webview;

public class WebViewPageDelegateFactory {
    Class<? extends IWebViewPageDelegate> mDelegate;
    private static WebViewPageDelegateFactory mInstance;
    
    public static WebViewPageDelegateFactory getInstance() {
        if(mInstance == null) {
            synchronized (WebViewPageDelegateFactory.class) {
                if(mInstance == null) {
                    mInstance = new WebViewPageDelegateFactory();
                }
            }
        }
        return mInstance;
    }
    
    public IWebViewPageDelegate createWebViewPageDelegate() {
        IWebViewPageDelegate delegate = null;
        if(mDelegate != null) {
            try {
                // Null comes back when nothing is registered or instantiation throws; a later
                // registration replaces the earlier class.
                delegate = mDelegate.newInstance();
            } catch (Throwable e) {
            }
        }
        return delegate;
    }
    
    public void registerWebViewPageDelegate(Class<? extends IWebViewPageDelegate> delegate) {
        mDelegate = delegate;
    }
}
