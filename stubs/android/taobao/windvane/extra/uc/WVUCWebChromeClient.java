// Stand-in for WindVane's UC chrome client (outside web container SDK): a prompt "hybrid://..." from the page is
// a bridge call and goes to the plugins.
package android.taobao.windvane.extra.uc;

import android.content.Context;

import com.uc.webview.export.JsPromptResult;
import com.uc.webview.export.WebChromeClient;
import com.uc.webview.export.WebView;

public class WVUCWebChromeClient extends WebChromeClient {
    protected Context mContext;

    public WVUCWebChromeClient() {
    }

    public WVUCWebChromeClient(Context context) {
        mContext = context;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (view instanceof WVUCWebView && message != null && message.startsWith("hybrid://")) {
            ((WVUCWebView) view).callJsBridge(message);
            result.confirm("");
            return true;
        }
        return false;
    }
}
