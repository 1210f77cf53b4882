// Stand-in for the UC web core's SSL error decision (outside; the web engine is a host): records it.
package com.uc.webview.export;

public class SslErrorHandler {
    private Boolean proceeded;

    public void proceed() {
        proceeded = true;
    }

    public void cancel() {
        proceeded = false;
    }

    /** null while undecided. */
    public Boolean isProceeded() {
        return proceeded;
    }
}
