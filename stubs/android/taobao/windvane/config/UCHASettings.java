// Stand-in for WindVane's UC crash-report settings (outside web container SDK): opaque to the app.
package android.taobao.windvane.config;

public class UCHASettings {
}
