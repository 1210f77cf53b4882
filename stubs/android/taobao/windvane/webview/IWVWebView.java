// Stand-in for WindVane's web view interface (outside web container SDK): what plugins and callbacks reach.
package android.taobao.windvane.webview;

import android.content.Context;

public interface IWVWebView {
    Context getContext();

    String getUrl();

    void loadUrl(String url);

    /** Runs script in the page; the stand-in web core records it. */
    void evaluateJavascript(String script);

    /** Dispatches a bridge event to the page. */
    void fireEvent(String event, String data);
}
