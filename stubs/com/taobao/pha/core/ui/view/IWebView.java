// Stand-in for the PHA container SDK (outside code, a host): the web view a page runs in.
package com.taobao.pha.core.ui.view;

import android.view.View;

public interface IWebView {
    View getView();

    void loadUrl(String url);

    String getUrl();

    void onDestroy();
}
