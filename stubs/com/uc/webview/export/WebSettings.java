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

    public boolean getBuiltInZoomControls() {
        return core.getBuiltInZoomControls();
    }

    public boolean getDisplayZoomControls() {
        return core.getDisplayZoomControls();
    }

    public boolean getUseWideViewPort() {
        return core.getUseWideViewPort();
    }

    public boolean getLoadWithOverviewMode() {
        return core.getLoadWithOverviewMode();
    }

    public void setSupportZoom(boolean support) {
        core.setSupportZoom(support);
    }

    public void setBuiltInZoomControls(boolean enabled) {
        core.setBuiltInZoomControls(enabled);
    }

    public void setDisplayZoomControls(boolean enabled) {
        core.setDisplayZoomControls(enabled);
    }

    public int getTextZoom() {
        return core.getTextZoom();
    }

    public void setTextZoom(int textZoom) {
        core.setTextZoom(textZoom);
    }

    /** The core view's settings, for what the app sets on the system web view directly. */
    public android.webkit.WebSettings getCoreSettings() {
        return core;
    }

    /** The UC core's crash-report business id; kept only. */
    public void setLowPriWpkBid(String bid) {
        lowPriWpkBid = bid;
    }
}
