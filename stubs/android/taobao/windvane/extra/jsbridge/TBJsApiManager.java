// Stand-in for WindVane (outside web container SDK): registers the Taobao bridge APIs (the stand-in's plugins need no set-up).
package android.taobao.windvane.extra.jsbridge;

public class TBJsApiManager {
    public static void initJsApi() {
    }
}
