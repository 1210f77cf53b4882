// Stand-in for WindVane's UC web view (outside web container SDK; the web engine is a host): the UC web core
// stand-in plus the WindVane side. Page calls "hybrid://Object:token/method?params" reach the registered plugins
// (WVJsBridge); page events from WVUCWebViewClient arrive as messages 400 (started), 401 (finished) and 402
// (error); the error view set on the UI model shows on 402 and hides when a page starts.
package android.taobao.windvane.extra.uc;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVJsBridge;
import android.taobao.windvane.webview.IWVWebView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.uc.webview.export.WebView;

import org.json.JSONObject;

import java.util.Map;

public class WVUCWebView extends WebView implements IWVWebView, Handler.Callback {
    public static final int MSG_PAGE_STARTED = 400;
    public static final int MSG_PAGE_FINISHED = 401;
    public static final int MSG_PAGE_ERROR = 402;

    protected Context context;
    protected WVUCWebView mWebView;
    private final WVUIModel uiModel = new WVUIModel(this);
    private int pageLoadedCount;

    public WVUCWebView(Context context) {
        this(context, null, 0);
    }

    public WVUCWebView(Context context, boolean privateBrowsing) {
        this(context, null, 0);
    }

    public WVUCWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WVUCWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.mWebView = this;
        if (GlobalConfig.context == null) {
            GlobalConfig.context = context.getApplicationContext();
        }
    }

    /** What the page's script does to call a plugin: "hybrid://Object:token/method?params". */
    public boolean callJsBridge(String url) {
        return WVJsBridge.getInstance().callMethod(this, url);
    }

    /** Page calls to the name go to this plugin instance. */
    public void addJsObject(String name, WVApiPlugin plugin) {
        WVJsBridge.getInstance().addPlugin(this, name, plugin);
    }

    /** The plugin this page uses under the name, created on first use. */
    public Object getJsObject(String name) {
        return WVJsBridge.getInstance().getPlugin(this, name);
    }

    @Override
    public void fireEvent(String event, String data) {
        evaluateJavascript("window.WindVane.fireEvent(" + JSONObject.quote(event) + "," + (data == null ? "{}" : data) + ");");
    }

    @Override
    public void loadUrl(String url) {
        pageLoadedCount++;
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> headers) {
        pageLoadedCount++;
        super.loadUrl(url, headers);
    }

    public int getPageLoadedCount() {
        return pageLoadedCount;
    }

    public String getCurrentUrl() {
        return getUrl();
    }

    public WVUIModel getWvUIModel() {
        return uiModel;
    }

    /** Goes one page back; false when there is none. */
    public boolean back() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    public boolean coreOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                    int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_PAGE_ERROR) {
            uiModel.showErrorPage();
        } else if (msg.what == MSG_PAGE_STARTED) {
            uiModel.hideErrorPage();
        }
        return true;
    }

    void onPageEvent(int what) {
        handleMessage(Message.obtain(null, what));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WVApiPlugin plugin : WVJsBridge.getInstance().getPlugins(this)) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The error view a page shows when it fails to load. */
    public static class WVUIModel {
        private final ViewGroup parent;
        private View errorView;

        WVUIModel(ViewGroup parent) {
            this.parent = parent;
        }

        public void setErrorView(View view) {
            errorView = view;
        }

        public boolean isErrorShow() {
            return errorView != null && errorView.getParent() != null && errorView.getVisibility() == View.VISIBLE;
        }

        public void showErrorPage() {
            if (errorView != null && errorView.getParent() == null) {
                parent.addView(errorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        public void hideErrorPage() {
            if (errorView != null && errorView.getParent() != null) {
                parent.removeView(errorView);
            }
        }
    }
}
