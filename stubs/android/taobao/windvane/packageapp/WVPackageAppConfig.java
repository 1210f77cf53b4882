// Stand-in for WindVane (outside web container SDK): the offline package configuration.
package android.taobao.windvane.packageapp;

public class WVPackageAppConfig {
}
