// Stand-in for the UC web core's settings (outside; the web engine is a host): hands on to the core view's settings.
package com.uc.webview.export;

public class WebSettings {
    private final android.webkit.WebSettings core;
    private String lowPriWpkBid;

    WebSettings(android.webkit.WebSettings core) {
        this.core = core;
    }

    public String getUserAgentString() {
        return core.getUserAgentString();
    }

    public void setUserAgentString(String ua) {
        core.setUserAgentString(ua);
    }

    public void setLoadWithOverviewMode(boolean overview) {
        core.setLoadWithOverviewMode(overview);
    }

    public void setUseWideViewPort(boolean use) {
        core.setUseWideViewPort(use);
    }

    public void setJavaScriptEnabled(boolean enabled) {
        core.setJavaScriptEnabled(enabled);
    }

    /** The UC core's crash-report business id; kept only. */
    public void setLowPriWpkBid(String bid) {
        lowPriWpkBid = bid;
    }
}
