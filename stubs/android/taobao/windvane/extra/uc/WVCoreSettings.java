// Stand-in for WindVane's web core settings (outside web container SDK): the core here is the system web view,
// ready at once, so a callback set is told the core is prepared.
package android.taobao.windvane.extra.uc;

import android.taobao.windvane.webview.CoreEventCallback;

public class WVCoreSettings {
    private static final WVCoreSettings INSTANCE = new WVCoreSettings();

    public static WVCoreSettings getInstance() {
        return INSTANCE;
    }

    public void setCoreEventCallback(CoreEventCallback callback) {
        if (callback != null) {
            callback.onUCCorePrepared();
        }
    }
}
