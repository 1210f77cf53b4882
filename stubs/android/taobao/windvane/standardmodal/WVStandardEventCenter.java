// Stand-in for WindVane's event center (outside web container SDK): fires an event into a page.
package android.taobao.windvane.standardmodal;

import android.taobao.windvane.webview.IWVWebView;

public class WVStandardEventCenter {
    public static void postNotificationToJS(IWVWebView webView, String event, String data) {
        if (webView != null) {
            webView.fireEvent(event, data == null ? "{}" : data);
        }
    }
}
