// Stand-in for WindVane (outside web container SDK): the default URL intercepter.
package android.taobao.windvane.urlintercept;

public class WVURLIntercepterDefault {
}
