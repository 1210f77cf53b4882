// Stand-in for the PHA container SDK (outside code, a host): the default page view: one web view from the adapter's factory, loading the page's URL.
package com.taobao.pha.core.ui.view;

import android.view.View;

import com.taobao.pha.core.PHASDK;
import com.taobao.pha.core.controller.AppController;
import com.taobao.pha.core.model.PageModel;
import com.taobao.pha.webview.TBWebView;

public class DefaultPageView implements IPageView {
    private final IWebView webView;

    private DefaultPageView(IWebView webView) {
        this.webView = webView;
    }

    public static IPageView instantiatePageView(AppController controller, PageModel model, String pageType) {
        IWebView webView = PHASDK.adapter().getWebViewFactory().createWebView(controller.getContext(), model.url);
        if (webView instanceof TBWebView) {
            ((TBWebView) webView).setAppController(controller);
        }
        webView.loadUrl(model.url);
        return new DefaultPageView(webView);
    }

    @Override
    public View getView() {
        return webView.getView();
    }
}
