// Stand-in for the UC web core's history entry (outside; the web engine is a host).
package com.uc.webview.export;

public class WebHistoryItem {
    private final String url;

    WebHistoryItem(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
