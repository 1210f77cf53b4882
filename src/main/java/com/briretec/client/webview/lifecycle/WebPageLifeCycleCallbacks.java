/*
 * Base listener for page start, finish and load-error events, with empty hooks that subclasses
 * override selectively.
 */
package com.briretec.client.webview.lifecycle;

public abstract class WebPageLifeCycleCallbacks {

    public void onPageStarted(String url){
    }

    public void onPageFinished(String url){
    }
    public void onReceivedError(int errorCode, String description, String failingUrl) {
    }
}
