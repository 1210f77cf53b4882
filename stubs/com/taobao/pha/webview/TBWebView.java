// Stand-in for the PHA container SDK (outside code, a host): the PHA web view on WindVane's UC web view; it knows the app whose page it shows.
package com.taobao.pha.webview;

import android.content.Context;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.view.View;

import com.taobao.pha.core.controller.AppController;
import com.taobao.pha.core.jsbridge.JSBridgeContext;
import com.taobao.pha.core.ui.view.IWebView;

public class TBWebView extends WVUCWebView implements IWebView, JSBridgeContext.IJSBridgeTarget {
    private AppController appController;

    public TBWebView(Context context) {
        super(context);
    }

    public void setAppController(AppController appController) {
        this.appController = appController;
    }

    public AppController getAppController() {
        return appController;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onDestroy() {
        destroy();
    }
}
