// Stand-in for WindVane (outside web container SDK): registers the built-in bridge APIs (the stand-in's plugins need no set-up).
package android.taobao.windvane.jsbridge.api;

public class WVAPI {
    public static void setup() {
    }
}
