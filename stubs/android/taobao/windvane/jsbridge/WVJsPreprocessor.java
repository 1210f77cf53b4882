// Stand-in for WindVane (outside web container SDK): a page check run before each bridge call; by default no page needs one and every call is allowed.
package android.taobao.windvane.jsbridge;

import android.taobao.windvane.webview.IWVWebView;

public class WVJsPreprocessor {
    public boolean needAuth(IWVWebView wvWebview) {
        return false;
    }

    public boolean apiAuthCheck(String requestSource, String plugin, String method, String selfObj) {
        return true;
    }
}
