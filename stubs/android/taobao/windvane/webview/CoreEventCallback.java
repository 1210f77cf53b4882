// Stand-in for WindVane's web core events (outside web container SDK).
package android.taobao.windvane.webview;

public class CoreEventCallback {
    public void onCoreSwitch() {
    }

    public void onUCCorePrepared() {
    }
}
