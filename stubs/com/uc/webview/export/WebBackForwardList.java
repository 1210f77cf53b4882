// Stand-in for the UC web core's history list (outside; the web engine is a host): over the core view's list.
package com.uc.webview.export;

public class WebBackForwardList {
    private final android.webkit.WebBackForwardList core;

    WebBackForwardList(android.webkit.WebBackForwardList core) {
        this.core = core;
    }

    public int getCurrentIndex() {
        return core.getCurrentIndex();
    }

    public int getSize() {
        return core.getSize();
    }

    public WebHistoryItem getItemAtIndex(int index) {
        android.webkit.WebHistoryItem item = core.getItemAtIndex(index);
        return item == null ? null : new WebHistoryItem(item.getUrl());
    }
}
