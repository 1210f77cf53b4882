// Stand-in for the UC web core's WebView (outside; the web engine is a host): a FrameLayout around a plain
// android.webkit.WebView (the core view). It records each URL it is asked to load and each script it is asked to
// run, and hands the core's page events to the UC clients set on it.
package com.uc.webview.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.uc.webview.export.extension.UCExtension;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class WebView extends FrameLayout {
    private final android.webkit.WebView core;
    private final List<String> loadedUrls = Collections.synchronizedList(new ArrayList<>());
    private final List<String> scripts = Collections.synchronizedList(new ArrayList<>());
    private final WebSettings settings;
    private final UCExtension extension = new UCExtension();
    private WebViewClient client;
    private WebChromeClient chromeClient;

    public WebView(Context context) {
        this(context, null, 0);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        core = new android.webkit.WebView(context);
        settings = new WebSettings(core.getSettings());
        addView(core, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Only URL overrides and page start and finish reach the UC client; errors, HTTP errors,
        // SSL errors, request interception and form resubmission never reach it, though a real UC
        // web view reports them to its WebViewClient.
        core.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client != null && client.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, final android.webkit.WebResourceRequest request) {
                return client != null && client.shouldOverrideUrlLoading(WebView.this, new WebResourceRequest() {
                    public android.net.Uri getUrl() { return request.getUrl(); }
                    public boolean isForMainFrame() { return request.isForMainFrame(); }
                    public java.util.Map<String, String> getRequestHeaders() { return request.getRequestHeaders(); }
                });
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                if (client != null) {
                    client.onPageStarted(WebView.this, url, favicon);
                }
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                if (client != null) {
                    client.onPageFinished(WebView.this, url);
                }
            }
        });
        // Only progress and title reach the UC chrome client; JS prompts, location prompts and
        // file choosing are never passed on, unlike a real UC web view.
        core.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                if (chromeClient != null) {
                    chromeClient.onProgressChanged(WebView.this, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                if (chromeClient != null) {
                    chromeClient.onReceivedTitle(WebView.this, title);
                }
            }
        });
    }

    public View getCoreView() {
        return core;
    }

    /**
     * The inject-script provider set on this extension is only kept; no page ever gets its script,
     * unlike the UC core.
     */
    public UCExtension getUCExtension() {
        return extension;
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void setWebViewClient(WebViewClient client) {
        this.client = client;
    }

    public WebViewClient getWebViewClient() {
        return client;
    }

    public void setWebChromeClient(WebChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    public WebChromeClient getWebChromeClient() {
        return chromeClient;
    }

    public void loadUrl(String url) {
        loadedUrls.add(url);
        core.loadUrl(url);
    }

    public void loadUrl(String url, Map<String, String> headers) {
        loadedUrls.add(url);
        core.loadUrl(url, headers);
    }

    public void loadData(String data, String mimeType, String encoding) {
        core.loadData(data, mimeType, encoding);
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        core.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public String getUrl() {
        return core.getUrl();
    }

    public String getTitle() {
        return core.getTitle();
    }

    public boolean canGoBack() {
        return core.canGoBack();
    }

    public void goBack() {
        core.goBack();
    }

    public boolean canGoForward() {
        return core.canGoForward();
    }

    public void goForward() {
        core.goForward();
    }

    public void reload() {
        core.reload();
    }

    public void stopLoading() {
        core.stopLoading();
    }

    public void clearCache(boolean includeDiskFiles) {
        core.clearCache(includeDiskFiles);
    }

    public WebBackForwardList copyBackForwardList() {
        android.webkit.WebBackForwardList list = core.copyBackForwardList();
        return list == null ? null : new WebBackForwardList(list);
    }

    public void evaluateJavascript(String script) {
        scripts.add(script);
        core.evaluateJavascript(script, null);
    }

    public void evaluateJavascript(String script, android.webkit.ValueCallback<String> callback) {
        scripts.add(script);
        core.evaluateJavascript(script, callback);
    }

    public void addJavascriptInterface(Object object, String name) {
        core.addJavascriptInterface(object, name);
    }

    public void onResume() {
        core.onResume();
    }

    public void onPause() {
        core.onPause();
    }

    public void destroy() {
        core.destroy();
    }

    /** The URLs this view was asked to load, oldest first. */
    public List<String> getLoadedUrls() {
        return new ArrayList<>(loadedUrls);
    }

    /** The scripts this view was asked to run, oldest first. */
    public List<String> getEvaluatedScripts() {
        return new ArrayList<>(scripts);
    }

    static Uri uri(String url) {
        return url == null ? null : Uri.parse(url);
    }
}
