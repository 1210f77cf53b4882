// Stand-in for WindVane (outside web container SDK): the performance monitor (nothing is measured here).
package android.taobao.windvane.monitor;

public class WVMonitor {
    public static void init() {
    }
}
