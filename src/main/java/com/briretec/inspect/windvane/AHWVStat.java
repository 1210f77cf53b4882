/*
 * Process-wide store of page-load timestamps, keyed by WebView. create records a load time once
 * per view, onStart and onFinish fill in the later times, onDestroy drops the entry, and
 * AHWVStatPlugin reads it back for page script. A zero field means that event has not been
 * recorded yet.
 */
package com.briretec.inspect.windvane;

import com.uc.webview.export.WebView;

import java.util.HashMap;
import java.util.Map;

public class AHWVStat {

    private static final AHWVStat sInstance = new AHWVStat();

    public static synchronized AHWVStat getInstance() {
        return sInstance;
    }

    public static class WebPageStat {
        public long load;
        public long onStart;
        public long onFinish;

        public WebPageStat() {
            load = System.currentTimeMillis();
        }
    }

    /**
     * Keyed by the WebView's hashCode as a string, so lookups depend on the same view instance
     * keeping its hash. The map is static while the instance is a singleton, so all callers share
     * one table.
     */
    private static Map<String, WebPageStat> pageStatMap = new HashMap<>();

    public void create(WebView webView) {
        WebPageStat webPageStat = get(webView);

        // Calling create again for a view that already has an entry keeps the original load time.
        if (webPageStat == null) {
            pageStatMap.put(webView.hashCode() + "", new WebPageStat());
        }
    }

    public WebPageStat get(WebView webView) {
        if (webView == null) {
            return null;
        }

        return pageStatMap.get(webView.hashCode() + "");
    }

    public void onDestroy(WebView webView) {
        if (webView == null) {
            return;
        }

        pageStatMap.remove(webView.hashCode() + "");
    }

    public void onStart(WebView webView) {
        WebPageStat webPageStat = get(webView);

        // The zero guard keeps only the first start. A view with no create call has no entry, so
        // its events are ignored.
        if (webPageStat != null && webPageStat.onStart == 0) {
            webPageStat.onStart = System.currentTimeMillis();
        }
    }

    public void onFinish(WebView webView) {
        WebPageStat webPageStat = get(webView);

        if (webPageStat != null) {
            webPageStat.onFinish = System.currentTimeMillis();
        }
    }
}
