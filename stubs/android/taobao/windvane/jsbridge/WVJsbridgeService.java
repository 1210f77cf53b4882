// Stand-in for WindVane (outside web container SDK): the bridge's registry of page checks; WVJsBridge asks each one before a call reaches its plugin.
package android.taobao.windvane.jsbridge;

import android.taobao.windvane.webview.IWVWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WVJsbridgeService {
    private static final List<WVJsPreprocessor> preprocessors = new CopyOnWriteArrayList<>();

    public static void registerJsBridgePagePreprocessors(WVJsPreprocessor preprocessor) {
        preprocessors.add(preprocessor);
    }

    /** False when a check that the page needs refuses the call. */
    static boolean allows(IWVWebView webView, String plugin, String method) {
        for (WVJsPreprocessor p : preprocessors) {
            if (p.needAuth(webView) && !p.apiAuthCheck(webView.getUrl(), plugin, method, null)) {
                return false;
            }
        }
        return true;
    }
}
