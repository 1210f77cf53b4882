// Stand-in for WindVane's app parameters (outside web container SDK): the fields the app fills in.
package android.taobao.windvane.config;

public class WVAppParams {
    public String appKey;
    public String appSecret;
    public String appTag;
    public String appVersion;
    public String ttid;
    public String imei;
    public String imsi;
    public boolean useGlobalUrlConfig;
    public boolean openUCDebug;
    public String[] ucsdkappkeySec;
    public UCHASettings ucHASettings;
}
