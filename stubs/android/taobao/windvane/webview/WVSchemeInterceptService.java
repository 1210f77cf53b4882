// Stand-in for WindVane (outside web container SDK): keeps the scheme intercepter the app registers.
package android.taobao.windvane.webview;

public class WVSchemeInterceptService {
    private static Object intercepter;

    public static void registerWVURLintercepter(Object schemeIntercepter) {
        intercepter = schemeIntercepter;
    }
}
