/*
 * Event message carrying the host of a page flagged for a risk tip.
 */
package com.briretec.client.webview.security;

public class ViewRiskPageEvent {
    public String host;

    public ViewRiskPageEvent(String host) {
        this.host = host;
    }
}
