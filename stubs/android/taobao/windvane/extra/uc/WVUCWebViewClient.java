// Stand-in for WindVane's UC page client (outside web container SDK): tells a WVUCWebView of its page's start,
// finish and failure.
package android.taobao.windvane.extra.uc;

import android.content.Context;
import android.graphics.Bitmap;

import com.uc.webview.export.WebView;
import com.uc.webview.export.WebViewClient;

import java.lang.ref.WeakReference;

public class WVUCWebViewClient extends WebViewClient {
    protected WeakReference<Context> mContext;

    public WVUCWebViewClient(Context context) {
        mContext = new WeakReference<>(context);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (view instanceof WVUCWebView) {
            ((WVUCWebView) view).onPageEvent(WVUCWebView.MSG_PAGE_STARTED);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (view instanceof WVUCWebView) {
            ((WVUCWebView) view).onPageEvent(WVUCWebView.MSG_PAGE_FINISHED);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (view instanceof WVUCWebView) {
            ((WVUCWebView) view).onPageEvent(WVUCWebView.MSG_PAGE_ERROR);
        }
    }
}
