// Stand-in for WindVane's environments (outside web container SDK).
package android.taobao.windvane.config;

public enum EnvEnum {
    ONLINE, PRE, DAILY
}
