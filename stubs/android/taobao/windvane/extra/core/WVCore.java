// Stand-in for WindVane's web core state (outside web container SDK): the system web view is always ready.
package android.taobao.windvane.extra.core;

public class WVCore {
    private static final WVCore INSTANCE = new WVCore();

    public static WVCore getInstance() {
        return INSTANCE;
    }

    public boolean isUCSupport() {
        return true;
    }
}
