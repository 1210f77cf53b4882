// Stand-in for WindVane (outside web container SDK): keeps the URL intercepter the app registers.
package android.taobao.windvane.urlintercept;

public class WVURLInterceptService {
    private static WVURLIntercepterDefault intercepter;

    public static void registerWVURLIntercepter(WVURLIntercepterDefault urlIntercepter) {
        intercepter = urlIntercepter;
    }
}
