// Stand-in for WindVane (outside web container SDK): the remote debug service (no debugger here).
package android.taobao.windvane.debug;

public class WVDebug {
    public static void init() {
    }
}
