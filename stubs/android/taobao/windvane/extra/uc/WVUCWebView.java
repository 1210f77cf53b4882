// Stand-in for WindVane's UC web view (outside web container SDK; the web engine is a host): the UC web core
// stand-in plus the WindVane side: bridge calls from the page reach the registered plugins, events are recorded
// as the script that fires them.
package android.taobao.windvane.extra.uc;

import android.content.Context;
import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.jsbridge.WVJsBridge;
import android.taobao.windvane.webview.IWVWebView;
import android.util.AttributeSet;

import com.uc.webview.export.WebView;

import org.json.JSONObject;

public class WVUCWebView extends WebView implements IWVWebView {
    public WVUCWebView(Context context) {
        super(context);
        if (GlobalConfig.context == null) {
            GlobalConfig.context = context.getApplicationContext();
        }
    }

    public WVUCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (GlobalConfig.context == null) {
            GlobalConfig.context = context.getApplicationContext();
        }
    }

    /** What the page's script does to call a plugin: "hybrid://Object:token/method?params". */
    public boolean callJsBridge(String url) {
        return WVJsBridge.getInstance().callMethod(this, url);
    }

    @Override
    public void fireEvent(String event, String data) {
        evaluateJavascript("window.WindVane.fireEvent(" + JSONObject.quote(event) + "," + (data == null ? "{}" : data) + ");");
    }
}
