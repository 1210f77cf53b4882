// Stand-in for WindVane's JS bridge (outside web container SDK): a page call "hybrid://Object:token/method?params"
// goes to the registered plugin's execute; an unknown object answers HY_NO_HANDLER, and so does a method that the
// plugin neither handles nor answers for a while.
package android.taobao.windvane.jsbridge;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.taobao.windvane.webview.IWVWebView;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class WVJsBridge {
    private static final WVJsBridge INSTANCE = new WVJsBridge();
    /** How long an unhandled call waits for a late answer before it hears "no handler". */
    public static final long NO_HANDLER_DELAY_MS = 3000;
    private final Map<IWVWebView, Map<String, WVApiPlugin>> plugins = new WeakHashMap<>();

    public static WVJsBridge getInstance() {
        return INSTANCE;
    }

    public boolean callMethod(IWVWebView webView, String url) {
        if (url == null || !url.startsWith("hybrid://")) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String authority = uri.getEncodedAuthority();
        int colon = authority == null ? -1 : authority.indexOf(':');
        String object = colon < 0 ? authority : authority.substring(0, colon);
        String token = colon < 0 ? "" : authority.substring(colon + 1);
        String path = uri.getPath();
        String method = path == null ? "" : path.replaceFirst("^/", "");
        String query = uri.getEncodedQuery();
        String params = query == null ? "{}" : Uri.decode(query);
        String[] target = WVPluginManager.resolve(object, method);
        WVCallBackContext callback = new WVCallBackContext(webView, token, target[0], target[1]);
        if (!WVJsbridgeService.allows(webView, target[0], target[1])) {
            callback.error(new WVResult("HY_NO_PERMISSION"));
            return true;
        }
        WVApiPlugin plugin = pluginFor(webView, target[0]);
        if (plugin == null) {
            callback.error(new WVResult(WVResult.NO_METHOD));
        } else if (!plugin.execute(target[1], params, callback)) {
            // A plugin may answer and still return false, also later from its own thread: only a call still
            // unanswered a while later hears "no handler".
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (!callback.isAnswered()) {
                    callback.error(new WVResult(WVResult.NO_METHOD));
                }
            }, NO_HANDLER_DELAY_MS);
        }
        return true;
    }

    /** A plugin instance the app hands to one view under a name (WVUCWebView.addJsObject). */
    public synchronized void addPlugin(IWVWebView webView, String name, WVApiPlugin plugin) {
        plugin.initialize(webView.getContext(), webView);
        plugins.computeIfAbsent(webView, k -> new HashMap<>()).put(name, plugin);
    }

    /** The plugin the view uses under name, created on first use; null when none is registered. */
    public WVApiPlugin getPlugin(IWVWebView webView, String name) {
        return pluginFor(webView, name);
    }

    public synchronized java.util.List<WVApiPlugin> getPlugins(IWVWebView webView) {
        Map<String, WVApiPlugin> forView = plugins.get(webView);
        return forView == null ? new java.util.ArrayList<>() : new java.util.ArrayList<>(forView.values());
    }

    private synchronized WVApiPlugin pluginFor(IWVWebView webView, String object) {
        Map<String, WVApiPlugin> forView = plugins.computeIfAbsent(webView, k -> new HashMap<>());
        WVApiPlugin plugin = forView.get(object);
        if (plugin == null) {
            plugin = WVPluginManager.createPlugin(object);
            if (plugin != null) {
                plugin.initialize(webView.getContext(), webView);
                forView.put(object, plugin);
            }
        }
        return plugin;
    }
}
