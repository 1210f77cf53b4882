// Stand-in for WindVane (outside web container SDK): the URL scheme normaliser handed to the scheme intercept service.
package android.taobao.windvane.extra;

public class WVSchemeProcessor {
}
