// Stand-in for the UC web core's WebView (outside; the web engine is a host): a plain android.webkit.WebView that
// records each URL it is asked to load and each script it is asked to run, in order.
package com.uc.webview.export;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WebView extends android.webkit.WebView {
    private final List<String> loadedUrls = Collections.synchronizedList(new ArrayList<>());
    private final List<String> scripts = Collections.synchronizedList(new ArrayList<>());

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void loadUrl(String url) {
        loadedUrls.add(url);
        super.loadUrl(url);
    }

    public void evaluateJavascript(String script) {
        scripts.add(script);
        super.evaluateJavascript(script, null);
    }

    public List<String> getLoadedUrls() {
        return new ArrayList<>(loadedUrls);
    }

    public List<String> getEvaluatedScripts() {
        return new ArrayList<>(scripts);
    }
}
